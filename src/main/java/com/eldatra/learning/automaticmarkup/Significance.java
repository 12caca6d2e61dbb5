package com.eldatra.learning.automaticmarkup;

/**
 * The significance test of pattern building: are k of n examples sharing a feature, whose
 * background probability is p, more than chance would give?
 */
class Significance {

  /**
   * True when the exact binomial upper tail P[X >= k | n, p] lies below alpha. No examples
   * (k or n not positive) or p >= 1 give false; p <= 0 with k > 0 (a token unseen in the
   * background) gives true. The tail is summed term by term in log space.
   */
  static boolean isSignificant(int n, int k, double p, double alpha) {
    if (k <= 0 || n <= 0 || p >= 1)
      return false;
    if (p <= 0)
      return true;
    double tail = 0.0;
    for (int i = k; i <= n; i++)
      tail += Math.exp(logFactorial(n) - logFactorial(i) - logFactorial(n - i)
                       + i * Math.log(p) + (n - i) * Math.log(1 - p));
    return tail < alpha;
  }

  private static double logFactorial(int m) {
    double sum = 0.0;
    for (int j = 2; j <= m; j++)
      sum += Math.log(j);
    return sum;
  }
}
