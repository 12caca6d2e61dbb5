/*
 * Stand-in for the unavailable native learner library StalkerJavaLayer: each of the four learners
 * that com.eldatra.learning.stalker.core.StalkerProxy declares is handed on to the Java class
 * StalkerJavaLayer beside this file, which learns the rule.
 */
#include <jni.h>

static jstring learn(JNIEnv *env, jobjectArray docs, jobjectArray cases, jboolean backward,
                     jboolean iteration) {
  jclass c = (*env)->FindClass(env, "StalkerJavaLayer");
  jmethodID m = c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, "learn",
      "([[B[Lcom/eldatra/learning/stalker/core/TrainingCase;ZZ)Ljava/lang/String;");
  return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, c, m, docs, cases,
      backward, iteration);
}

#define LEARNER(name, backward, iteration) \
  JNIEXPORT jstring JNICALL Java_com_eldatra_learning_stalker_core_StalkerProxy_##name( \
      JNIEnv *env, jobject self, jobjectArray docs, jobjectArray cases) { \
    return learn(env, docs, cases, backward, iteration); \
  }

LEARNER(ffnLearnItemRule, JNI_FALSE, JNI_FALSE)
LEARNER(fbLearnItemRule, JNI_TRUE, JNI_FALSE)
LEARNER(ffnLearnIterRule, JNI_FALSE, JNI_TRUE)
LEARNER(fbLearnIterRule, JNI_TRUE, JNI_TRUE)
