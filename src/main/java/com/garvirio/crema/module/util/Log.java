/*
 * Wraps android.util.Log with three gating rules. The two-argument methods and their Exception or
 * Throwable forms write only while the static displayLog flag is true. The boolean-argument forms
 * ignore that flag and write only when their own argument is false. The Object forms always write,
 * prefixing the message with the object's simple class name, and the Object-first forms use the
 * fixed tag "bookshoptest". longMessage and ShowFiled also obey displayLog.
 */
package com.garvirio.crema.module.util;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Log {

    /**
     * Process-wide switch shared by every caller. setIsDisplayLog changes it for all of them at
     * once.
     */
    public static boolean displayLog = true;

    public static void setIsDisplayLog(boolean _boolean){
        displayLog = _boolean;
    }

    public static void i(String tag, String log){
        if(displayLog){
            android.util.Log.i(tag, log);
        }
    }

    public static void w(String tag, String log){
        if(displayLog){
            android.util.Log.w(tag, log);
        }
    }

    public static void w(String tag, String log, Exception err){
        if(displayLog){
            android.util.Log.w(tag, log, err);
        }
    }

    public static void w(String tag, String log, Throwable err){
        if(displayLog){
            android.util.Log.w(tag, log, err);
        }
    }

    public static void d(String tag, String log){
        if(displayLog){
            android.util.Log.d(tag, log);
        }
    }

    public static void e(String tag, String log){
        if(displayLog){
            android.util.Log.e(tag, log);
        }
    }

    public static void e(String tag, String log, Throwable err){
        if(displayLog){
            android.util.Log.e(tag, log, err);
        }
    }

    public static void v(String tag, String log){
        if(displayLog){
            android.util.Log.v(tag, log);
        }
    }

    public static void v(String tag, String log, boolean _boolean){
        // Logs only when the argument is false, so callers pass a suppress condition. displayLog
        // plays no part here.
        if(!_boolean){
            android.util.Log.v(tag, log);
        }
    }

    public static void d(String tag, String log, boolean _boolean){
        if(!_boolean){
            android.util.Log.d(tag, log);
        }
    }

    public static void i(String tag, String log, boolean _boolean){
        if(!_boolean){
            android.util.Log.i(tag, log);
        }
    }

    public static void w(String tag, String log, boolean _boolean){
        if(!_boolean){
            android.util.Log.w(tag, log);
        }
    }

    public static void e(String tag, String log, boolean _boolean){
        if(!_boolean){
            android.util.Log.e(tag, log);
        }
    }

    public static void v(String tag, String log, Object obj){
        // Example: an obj of class Reader with log "open" gives "[Reader] : open". obj must not be
        // null, because getClass is called on it.
        android.util.Log.v(tag, String.format("[%s] : %s", obj.getClass().getSimpleName(), log));
    }

    public static void d(String tag, String log, Object obj){
        android.util.Log.d(tag, String.format("[%s] : %s", obj.getClass().getSimpleName(), log));
    }

    public static void i(String tag, String log, Object obj){
        android.util.Log.i(tag, String.format("[%s] : %s", obj.getClass().getSimpleName(), log));
    }

    public static void w(String tag, String log, Object obj){
        android.util.Log.w(tag, String.format("[%s] : %s", obj.getClass().getSimpleName(), log));
    }

    public static void e(String tag, String log, Object obj){
        android.util.Log.e(tag, String.format("[%s] : %s", obj.getClass().getSimpleName(), log));
    }

    public static void v(Object obj, String log){
        // Argument order is swapped here: the message goes second to the three-argument form, and
        // obj goes third.
        v("bookshoptest", log, obj);
    }

    public static void d(Object obj, String log){
        d("bookshoptest", log, obj);
    }

    public static void i(Object obj, String log){
        i("bookshoptest", log, obj);
    }

    public static void w(Object obj, String log){
        w("bookshoptest", log, obj);
    }

    public static void e(Object obj, String log){
        e("bookshoptest", log, obj);
    }

    public static void longMessage(String tag, String veryLongString){
        if(displayLog){
            // Splits the text into 1000-character pieces, all logged at verbose level. A
            // 2500-character string is logged as 0–1000, 1000–2000 and 2000–2500.
            int maxLogSize = 1000;
            // The loop runs length / 1000 + 1 times, and the last end is clamped to the length.
            for(int i = 0; i <= veryLongString.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                end = end > veryLongString.length() ? veryLongString.length() : end;

                android.util.Log.v(tag, veryLongString.substring(start, end));
            }
        }
    }

    /**
     * Lists the object's public fields through reflection (getFields, which includes inherited
     * public fields). Each is logged at info level under the tag "bookshop" through the
     * displayLog-gated i.
     */
    public static void ShowFiled(Object obj){

        if(obj != null && displayLog){
            Class className;
            Field[] field;

            className = obj.getClass();
            field = className.getFields();
            for (Field f : field) {
                try {
                    // For an ArrayList value, the size is logged and the list object is passed
                    // back into this method instead of printing name = value.
                    if(f.get(obj) instanceof ArrayList){
                        i("bookshop", "-------" + ((ArrayList<?>)f.get(obj)).size());
                        ShowFiled(f.get(obj));
                        continue;
                    }

                    i("bookshop", f.getName() + " = " + f.get(obj));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
