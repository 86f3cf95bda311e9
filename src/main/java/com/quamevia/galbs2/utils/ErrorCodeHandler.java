/*
 * Maps an integer status code to a reaction for the user. For each code it looks up a string
 * resource and does one of these: writes the text to the persistent error log through Logger,
 * shows it as a Toast, does both, opens a dialog, or sends the user to login. The tag is used only
 * for log entries. Any code without a case falls to the default branch, including zero and every
 * positive value; that branch logs and toasts a generic error text unless the device is not
 * activated. The class holds no state, so every call is independent.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.activity.Accounts;

/**
 * 错误统一处理中心
 */

public class ErrorCodeHandler {

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so the Toast and
     * dialog branches must be called from one. Logger.getInstance builds its singleton from
     * whichever context reaches it first, so the context passed here may not be the one Logger
     * keeps. The context passed here is still used for every string lookup and as the Toast host.
     */
    public static void showErrorToast(Context context, String tag, int error) {
        // Each case label must stay unique, because Java rejects duplicate constants at compile
        // time. The order of labels has no effect on which branch runs. Every branch ends in
        // break, so a new case added without one would fall through into the next code's handling.
        switch (error) {
            // Log-only branches like this one pass persist=true. The text is always stored in the
            // exception log store, and printed to Logcat only when debug logging is on; the user
            // sees nothing. Logger throws IllegalArgumentException on an empty message, so each
            // referenced resource must hold text.
            case -1:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1), true);
                break;
            // Toast only, with nothing logged, so no trace of this code stays in the stored
            // exception log.
            case -111:
                Toast.makeText(context, context.getString(R.string.no_guardian_warning), Toast.LENGTH_SHORT).show();
                break;
            // Hands the whole reaction to AppUtils.showServiceEndDialog; nothing is logged or
            // toasted in this method.
            case -23:
                AppUtils.showServiceEndDialog(context);
                break;
            // Logs and then toasts the same string. The log call runs first, so if it throws, the
            // Toast is never shown.
            case -22:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus22), true);
                Toast.makeText(context, context.getString(R.string.state_minus22), Toast.LENGTH_SHORT).show();
                break;
            case -21:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus21), true);
                break;
            case -20:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus20), true);
                break;
            case -19:
                Toast.makeText(context, context.getString(R.string.state_minus19), Toast.LENGTH_SHORT).show();
                break;
            case -18:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus18), true);
                break;
            case -17:
                Toast.makeText(context, context.getString(R.string.state_minus17), Toast.LENGTH_SHORT).show();
                break;
            case -15:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus15), true);
                break;
            case -13:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus13), true);
                break;
            case -12:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus12), true);
                break;
            case -11:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus11), true);
                break;
            case -4:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus4), true);
                break;
            case -3:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus3), true);
                break;
            case -2:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus2), true);
                break;
            // From here on, the six- and seven-digit codes are mostly Toast-only: they reach the
            // user but are not written to the exception log.
            case -200000:
                Toast.makeText(context, context.getString(R.string.state_minus200000), Toast.LENGTH_SHORT).show();
                break;
            case -200101:
                Toast.makeText(context, context.getString(R.string.state_minus200101), Toast.LENGTH_SHORT).show();
                break;
            case -200102:
                Toast.makeText(context, context.getString(R.string.state_minus200102), Toast.LENGTH_SHORT).show();
                break;
            case -100301:
                Toast.makeText(context, context.getString(R.string.state_minus100301), Toast.LENGTH_SHORT).show();
                break;
            case -100302:
                Toast.makeText(context, context.getString(R.string.state_minus100302), Toast.LENGTH_SHORT).show();
                break;
            case -100303:
                Toast.makeText(context, context.getString(R.string.state_minus100303), Toast.LENGTH_SHORT).show();
                break;
            case -100401:
                Toast.makeText(context, context.getString(R.string.state_minus100401), Toast.LENGTH_SHORT).show();
                break;
            case -100402:
                Toast.makeText(context, context.getString(R.string.state_minus100402), Toast.LENGTH_SHORT).show();
                break;
            case -100403:
                Toast.makeText(context, context.getString(R.string.state_minus100403), Toast.LENGTH_SHORT).show();
                break;
            case -2020204:
                Toast.makeText(context, context.getString(R.string.state_minus2020204), Toast.LENGTH_SHORT).show();
                break;
            // Shows the message first and then calls Accounts.startLogin with the argument 2. This
            // is the only code in the switch that starts the login flow. A Toast is not tied to an
            // activity window, so it can stay visible while login opens.
            case -2020205:
                Toast.makeText(context, context.getString(R.string.state_minus2020205), Toast.LENGTH_SHORT).show();
                Accounts.startLogin(context,2);
                break;
            case -2030105:
                Toast.makeText(context, context.getString(R.string.state_minus2030105), Toast.LENGTH_SHORT).show();
                break;
            case -2030205:
                Toast.makeText(context, context.getString(R.string.state_minus2030205), Toast.LENGTH_SHORT).show();
                break;
            case -2030206:
                Toast.makeText(context, context.getString(R.string.state_minus2030206), Toast.LENGTH_SHORT).show();
                break;
            case -2030305:
                Toast.makeText(context, context.getString(R.string.state_minus2030305), Toast.LENGTH_SHORT).show();
                break;
            case -2030404:
                Toast.makeText(context, context.getString(R.string.state_minus2030404), Toast.LENGTH_SHORT).show();
                break;
            case -2080103:
                Toast.makeText(context, context.getString(R.string.state_minus2080103), Toast.LENGTH_SHORT).show();
                break;
            case -2080404:
                Toast.makeText(context, context.getString(R.string.state_minus2080404), Toast.LENGTH_SHORT).show();
                break;
            // The braces give settings a block scope, so the default branch can declare its own
            // variable with the same name. The -999 text is always persisted, whatever the device
            // state, and the user-facing text is chosen afterwards. This branch uses
            // ToastUtils.showToast rather than Toast.makeText, unlike most cases.
            case -999: {
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus999), true);
                SettingsStore settings =  SettingsStore.getInstance();
                // Worked case: code -999 arrives for an account whose device is not activated.
                // isDeviceActivated returns false, the negation is true, and device_no_activate is
                // shown, while the log entry still holds state_minus999. On an activated device
                // the -999 text is shown instead.
                if (!settings.isDeviceActivated(settings.getAccount())) {
                    ToastUtils.showToast(context, context.getString(R.string.device_no_activate));
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.state_minus999));
                }
                break;
            }
            case -300:
                Toast.makeText(context, context.getString(R.string.state_minus300), Toast.LENGTH_SHORT).show();
                break;
            case -555:
                Toast.makeText(context, context.getString(R.string.state_minus555), Toast.LENGTH_SHORT).show();
                break;
            case -1001:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1000), true);
                break;
            case -1002:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1002), true);
                break;
            case -1003:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1003), true);
                break;
            case -1004:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1004), true);
                break;
            case -1005:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1005), true);
                break;
            case -1000:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1000), true);
                break;
            case -1006:
                Toast.makeText(context, context.getString(R.string.state_minus1006), Toast.LENGTH_SHORT).show();
                break;

            // -1010101 is log-only, while its neighbours -1010102 to -1010106 are Toast-only.
            // Codes in the same numeric family do not share a treatment, so check each case before
            // grouping them.
            case -1010101:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1010101), true);
                break;
            case -1010102:
                Toast.makeText(context, context.getString(R.string.state_minus1010102), Toast.LENGTH_SHORT).show();
                break;
            case -1010103:
                Toast.makeText(context, context.getString(R.string.state_minus1010103), Toast.LENGTH_SHORT).show();
                break;
            case -1010104:
                Toast.makeText(context, context.getString(R.string.state_minus1010104), Toast.LENGTH_SHORT).show();
                break;
            case -1010105:
                Toast.makeText(context, context.getString(R.string.state_minus1010105), Toast.LENGTH_SHORT).show();
                break;
            // The only branch that uses Toast.LENGTH_LONG; every other Toast.makeText branch uses
            // LENGTH_SHORT.
            case -1010106:
                Toast.makeText(context, context.getString(R.string.state_minus1010106), Toast.LENGTH_LONG).show();
                break;
            // -1010201 and -1010202 are log-only again, so the user is never told about these two
            // directly.
            case -1010201:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1010201), true);
                break;
            case -1010202:
                Logger.getInstance(context).error(tag, context.getString(R.string.state_minus1010202), true);
                break;


            case -1030101:
                Toast.makeText(context, context.getString(R.string.state_minus1030101), Toast.LENGTH_SHORT).show();
                break;
            case -1030102:
                Toast.makeText(context, context.getString(R.string.state_minus1030102), Toast.LENGTH_SHORT).show();
                break;
            case -1030103:
                Toast.makeText(context, context.getString(R.string.state_minus1030103), Toast.LENGTH_SHORT).show();
                break;
            case -1030104:
                Toast.makeText(context, context.getString(R.string.state_minus1030104), Toast.LENGTH_SHORT).show();
                break;


            case -1040101:
                Toast.makeText(context, context.getString(R.string.state_minus1040101), Toast.LENGTH_SHORT).show();
                break;
            case -1040102:
                Toast.makeText(context, context.getString(R.string.state_minus1040102), Toast.LENGTH_SHORT).show();
                break;
            case -1040103:
                Toast.makeText(context, context.getString(R.string.state_minus1040103), Toast.LENGTH_SHORT).show();
                break;
            case -1040105:
                Toast.makeText(context, context.getString(R.string.state_minus1040105), Toast.LENGTH_SHORT).show();
                break;


            case -1040203:
                Toast.makeText(context, context.getString(R.string.state_minus1040203), Toast.LENGTH_SHORT).show();
                break;
            case -1040204:
                Toast.makeText(context, context.getString(R.string.state_minus1040204), Toast.LENGTH_SHORT).show();
                break;
            case -1040205:
                Toast.makeText(context, context.getString(R.string.state_minus1040205), Toast.LENGTH_SHORT).show();
                break;
            case -1040206:
                Toast.makeText(context, context.getString(R.string.state_minus1040206), Toast.LENGTH_SHORT).show();
                break;
            case -1040207:
                Toast.makeText(context, context.getString(R.string.state_minus1040207), Toast.LENGTH_SHORT).show();
                break;

            // -1070101, -1080101 and the -109xxxx codes each have their own resource and are
            // Toast-only.
            case -1070101:
                Toast.makeText(context, context.getString(R.string.state_minus1070101), Toast.LENGTH_SHORT).show();
                break;

            case -1080101:
                Toast.makeText(context, context.getString(R.string.state_minus1080101), Toast.LENGTH_SHORT).show();
                break;

            case -1090101:
                Toast.makeText(context, context.getString(R.string.state_minus1090101), Toast.LENGTH_SHORT).show();
                break;
            case -1090201:
                Toast.makeText(context, context.getString(R.string.state_minus1090201), Toast.LENGTH_SHORT).show();
                break;
            case -1090301:
                Toast.makeText(context, context.getString(R.string.state_minus1090301), Toast.LENGTH_SHORT).show();
                break;

            case -1120501:
                Toast.makeText(context, context.getString(R.string.state_minus1120501), Toast.LENGTH_SHORT).show();
                break;
            case -1120502:
                Toast.makeText(context, context.getString(R.string.state_minus1120502), Toast.LENGTH_SHORT).show();
                break;


            // -4020202, -4020203, -4020302 and -4020303 all show the state_minus4020202 text.
            // Editing that resource changes the message for all four codes. To give one of them
            // its own text, add a resource and change only that case.
            case -4020202:
                Toast.makeText(context, context.getString(R.string.state_minus4020202), Toast.LENGTH_SHORT).show();
                break;
            case -4020203:
                Toast.makeText(context, context.getString(R.string.state_minus4020202), Toast.LENGTH_SHORT).show();
                break;
            case -4020302:
                Toast.makeText(context, context.getString(R.string.state_minus4020202), Toast.LENGTH_SHORT).show();
                break;
            case -4020303:
                Toast.makeText(context, context.getString(R.string.state_minus4020202), Toast.LENGTH_SHORT).show();
                break;


            // Pairs share a resource here: -4030102 and -4030103 show state_minus4030102, and
            // -4030302 and -4030303 show state_minus4030302.
            case -4030102:
                Toast.makeText(context, context.getString(R.string.state_minus4030102), Toast.LENGTH_SHORT).show();
                break;
            case -4030103:
                Toast.makeText(context, context.getString(R.string.state_minus4030102), Toast.LENGTH_SHORT).show();
                break;
            case -4030302:
                Toast.makeText(context, context.getString(R.string.state_minus4030302), Toast.LENGTH_SHORT).show();
                break;
            case -4030303:
                Toast.makeText(context, context.getString(R.string.state_minus4030302), Toast.LENGTH_SHORT).show();
                break;


            // -4040103 reuses the -4040102 text, while -4040104 has its own. The -40402xx and
            // -40403xx groups below follow the same pattern: the first two codes share one text,
            // and the later codes each have a text of their own.
            case -4040102:
                Toast.makeText(context, context.getString(R.string.state_minus4040102), Toast.LENGTH_SHORT).show();
                break;
            case -4040103:
                Toast.makeText(context, context.getString(R.string.state_minus4040102), Toast.LENGTH_SHORT).show();
                break;
            case -4040104:
                Toast.makeText(context, context.getString(R.string.state_minus4040104), Toast.LENGTH_SHORT).show();
                break;


            case -4040202:
                Toast.makeText(context, context.getString(R.string.state_minus4040202), Toast.LENGTH_SHORT).show();
                break;
            case -4040203:
                Toast.makeText(context, context.getString(R.string.state_minus4040202), Toast.LENGTH_SHORT).show();
                break;
            case -4040204:
                Toast.makeText(context, context.getString(R.string.state_minus4040204), Toast.LENGTH_SHORT).show();
                break;
            case -4040205:
                Toast.makeText(context, context.getString(R.string.state_minus4040205), Toast.LENGTH_SHORT).show();
                break;
            case -4040206:
                Toast.makeText(context, context.getString(R.string.state_minus4040206), Toast.LENGTH_SHORT).show();
                break;


            case -4040302:
                Toast.makeText(context, context.getString(R.string.state_minus4040302), Toast.LENGTH_SHORT).show();
                break;
            case -4040303:
                Toast.makeText(context, context.getString(R.string.state_minus4040302), Toast.LENGTH_SHORT).show();
                break;
            case -4040304:
                Toast.makeText(context, context.getString(R.string.state_minus4040304), Toast.LENGTH_SHORT).show();
                break;
            case -4040305:
                Toast.makeText(context, context.getString(R.string.state_minus4040305), Toast.LENGTH_SHORT).show();
                break;
            case -4040306:
                Toast.makeText(context, context.getString(R.string.state_minus4040306), Toast.LENGTH_SHORT).show();
                break;
            case -4040307:
                Toast.makeText(context, context.getString(R.string.state_minus4040307), Toast.LENGTH_SHORT).show();
                break;


            case -4040403:
                Toast.makeText(context, context.getString(R.string.state_minus4040403), Toast.LENGTH_SHORT).show();
                break;


            // The -4050xxx codes are spread out in the source. -4050202 to -4050204 share one text
            // here, the -40501xx pair shares another, and -4050205, -4050303 and -4050104 each
            // keep their own. Their position in the switch has no effect on dispatch.
            case -4050202:
                Toast.makeText(context, context.getString(R.string.state_minus4050202), Toast.LENGTH_SHORT).show();
                break;
            case -4050203:
                Toast.makeText(context, context.getString(R.string.state_minus4050202), Toast.LENGTH_SHORT).show();
                break;
            case -4050204:
                Toast.makeText(context, context.getString(R.string.state_minus4050202), Toast.LENGTH_SHORT).show();
                break;

            case -4050102:
                Toast.makeText(context, context.getString(R.string.state_minus4050102), Toast.LENGTH_SHORT).show();
                break;
            case -4050103:
                Toast.makeText(context, context.getString(R.string.state_minus4050102), Toast.LENGTH_SHORT).show();
                break;

            case -4050205:
                Toast.makeText(context, context.getString(R.string.state_minus4050205), Toast.LENGTH_SHORT).show();
                break;
            case -4050303:
                Toast.makeText(context, context.getString(R.string.state_minus4050303), Toast.LENGTH_SHORT).show();
                break;

            case -4050104:
                Toast.makeText(context, context.getString(R.string.state_minus4050104), Toast.LENGTH_SHORT).show();
                break;


            // -5010102 to -5010104 all show state_minus5010102. In the groups below, each group
            // likewise reuses its first code's resource, and -5010403 is grouped under
            // state_minus5010302.
            case -5010102:
                Toast.makeText(context, context.getString(R.string.state_minus5010102), Toast.LENGTH_SHORT).show();
                break;
            case -5010103:
                Toast.makeText(context, context.getString(R.string.state_minus5010102), Toast.LENGTH_SHORT).show();
                break;
            case -5010104:
                Toast.makeText(context, context.getString(R.string.state_minus5010102), Toast.LENGTH_SHORT).show();
                break;


            case -5010201:
                Toast.makeText(context, context.getString(R.string.state_minus5010201), Toast.LENGTH_SHORT).show();
                break;
            case -5010203:
                Toast.makeText(context, context.getString(R.string.state_minus5010201), Toast.LENGTH_SHORT).show();
                break;


            case -5010302:
                Toast.makeText(context, context.getString(R.string.state_minus5010302), Toast.LENGTH_SHORT).show();
                break;
            case -5010303:
                Toast.makeText(context, context.getString(R.string.state_minus5010302), Toast.LENGTH_SHORT).show();
                break;
            case -5010403:
                Toast.makeText(context, context.getString(R.string.state_minus5010302), Toast.LENGTH_SHORT).show();
                break;


            // The -502xxxx and -503xxxx blocks mirror the -501xxxx layout one to one, with each
            // group reusing the text of its first code.
            case -5020102:
                Toast.makeText(context, context.getString(R.string.state_minus5020102), Toast.LENGTH_SHORT).show();
                break;
            case -5020103:
                Toast.makeText(context, context.getString(R.string.state_minus5020102), Toast.LENGTH_SHORT).show();
                break;
            case -5020104:
                Toast.makeText(context, context.getString(R.string.state_minus5020102), Toast.LENGTH_SHORT).show();
                break;


            case -5020201:
                Toast.makeText(context, context.getString(R.string.state_minus5020201), Toast.LENGTH_SHORT).show();
                break;
            case -5020203:
                Toast.makeText(context, context.getString(R.string.state_minus5020201), Toast.LENGTH_SHORT).show();
                break;


            case -5020302:
                Toast.makeText(context, context.getString(R.string.state_minus5020302), Toast.LENGTH_SHORT).show();
                break;
            case -5020303:
                Toast.makeText(context, context.getString(R.string.state_minus5020302), Toast.LENGTH_SHORT).show();
                break;
            case -5020403:
                Toast.makeText(context, context.getString(R.string.state_minus5020302), Toast.LENGTH_SHORT).show();
                break;


            case -5030102:
                Toast.makeText(context, context.getString(R.string.state_minus5030102), Toast.LENGTH_SHORT).show();
                break;

            case -5030103:
                Toast.makeText(context, context.getString(R.string.state_minus5030102), Toast.LENGTH_SHORT).show();
                break;
            case -5030104:
                Toast.makeText(context, context.getString(R.string.state_minus5030102), Toast.LENGTH_SHORT).show();
                break;


            case -5030201:
                Toast.makeText(context, context.getString(R.string.state_minus5030201), Toast.LENGTH_SHORT).show();
                break;
            case -5030203:
                Toast.makeText(context, context.getString(R.string.state_minus5030201), Toast.LENGTH_SHORT).show();
                break;


            case -5030302:
                Toast.makeText(context, context.getString(R.string.state_minus5030302), Toast.LENGTH_SHORT).show();
                break;
            case -5030303:
                Toast.makeText(context, context.getString(R.string.state_minus5030302), Toast.LENGTH_SHORT).show();
                break;
            case -5030403:
                Toast.makeText(context, context.getString(R.string.state_minus5030302), Toast.LENGTH_SHORT).show();
                break;


            // -6010202/-6010203, -6010302/-6010303, -6050102/-6050103 and -6060102/-6060103 are
            // pairs in which the second code reuses the first code's text.
            case -6010202:
                Toast.makeText(context, context.getString(R.string.state_minus6010202), Toast.LENGTH_SHORT).show();
                break;
            case -6010203:
                Toast.makeText(context, context.getString(R.string.state_minus6010202), Toast.LENGTH_SHORT).show();
                break;


            case -6010302:
                Toast.makeText(context, context.getString(R.string.state_minus6010302), Toast.LENGTH_SHORT).show();
                break;
            case -6010303:
                Toast.makeText(context, context.getString(R.string.state_minus6010302), Toast.LENGTH_SHORT).show();
                break;

            case -6050102:
                Toast.makeText(context, context.getString(R.string.state_minus6050102), Toast.LENGTH_SHORT).show();
                break;
            case -6050103:
                Toast.makeText(context, context.getString(R.string.state_minus6050102), Toast.LENGTH_SHORT).show();
                break;

            case -6060102:
                Toast.makeText(context, context.getString(R.string.state_minus6060102), Toast.LENGTH_SHORT).show();
                break;
            case -6060103:
                Toast.makeText(context, context.getString(R.string.state_minus6060102), Toast.LENGTH_SHORT).show();
                break;
            // -3020101 and -3020102 also show state_minus6060102, so that one resource serves four
            // codes.
            case -3020101:
                Toast.makeText(context, context.getString(R.string.state_minus6060102), Toast.LENGTH_SHORT).show();
                break;
            case -3020102:
                Toast.makeText(context, context.getString(R.string.state_minus6060102), Toast.LENGTH_SHORT).show();
                break;
            // Reached by every code without its own case. Like -999, it persists a message and
            // then picks the Toast by activation state, but it uses the generic state_error text.
            // On a device that is not activated, the user sees device_no_activate whatever the
            // code was. For example, code -5 has no case: it logs state_error and, on an activated
            // device, shows state_error.
            default: {
                Logger.getInstance(context).error(tag, context.getString(R.string.state_error), true);
                SettingsStore settings = SettingsStore.getInstance();
                if (!settings.isDeviceActivated(settings.getAccount())) {
                    ToastUtils.showToast(context, context.getString(R.string.device_no_activate));
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.state_error));
                }
                break;
            }
        }
    }
}
