package com.eldatra.wrap.markup;

import static org.junit.Assert.*;

import org.junit.Test;

import com.eldatra.learning.core.common.Out;

/**
*  WrapperMarkup.main on a markup file, with the native learner's stand-in (stubs/StalkerJavaLayer) on java.library.path
*/
public class WrapperMarkupTest {

  @Test
  public void printsTheMarkupThenEachPathWithItsLearnedRule() throws Exception {
    String out = Out.of(() -> WrapperMarkup.main(new String[] {"src/test/resources/wrapper/markup.xml"})) ;
    assertTrue(out, out.contains("samples/p2.html\nnull-(0, 21), (0, 21)\n")
                    && out.contains(" items-null, (12, 18)\n  0-null, (12, 12)\n")) ;
    // the rows' iteration rule, a list's item rule, the items' rules
    assertTrue(out, out.contains("/items[]\nbegin [\n  forward(<li>)\n] end [\n  forward(</li>)jump(-1)\n]\n")) ;
    assertTrue(out, out.contains("/items\nbegin [\n  forward(<li>)\n] end [\n  backward(</li>)\n]\n")) ;
    assertTrue(out, out.contains("/price\nbegin [\n  forward(</b>)\n] end [\n  forward(USD)jump(-1)\n]\n")) ;
    // /unit has user markup only, so no training case and no rule: the listing stops there
    assertTrue(out, out.endsWith("/title\nbegin [\n  forward(<h1>)\n] end [\n  forward(</h1>)jump(-1)\n]\n\n/unit\n")) ;
  }

}
