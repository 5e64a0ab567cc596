/*
 * Chains reflective lookups so that a missing class or field yields false instead of an exception.
 * getClass loads the class once, getStaticFiled reads a static field into mResult, and
 * booleanResult interprets it. Every failure is logged and leaves a field null, so the chain keeps
 * going to the end.
 */
package com.miui.zman.util;

import android.util.Log;

import com.miui.zman.base.App;

import java.lang.reflect.Field;

public class ReflectBuilderUtil {

    private ReflectBuilderUtil() {
    }

    public static class ReflAgent {
        private Class<?> mClass;
        private Object mResult;

        private ReflAgent() {
        }

        /**
         * If Class.forName fails, mClass stays null and the agent is still returned, so later
         * calls in the chain quietly produce no result.
         */
        public static ReflAgent getClass(String className) {
            ReflAgent agent = new ReflAgent();
            try {
                agent.mClass = Class.forName(className);
            } catch (Exception e) {
                Log.w(App.TAG, "getClass failed: " + className, e);
            }
            return agent;
        }

        public ReflAgent getStaticFiled(String fieldName) {
            // Clearing first means a failed or skipped lookup never reports the value of an
            // earlier field read through the same agent.
            mResult = null;
            if (mClass == null) {
                return this;
            }
            try {
                Field field = mClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                // get(null) works only for static fields; reading an instance field this way
                // throws, and that throw is caught and logged below.
                mResult = field.get(null);
            } catch (Exception e) {
                Log.w(App.TAG, "getStaticFiled failed: " + fieldName, e);
            }
            return this;
        }

        public boolean booleanResult() {
            // Anything other than a Boolean true, including null or a non-Boolean value, gives
            // false.
            return mResult instanceof Boolean && (Boolean) mResult;
        }
    }
}
