/*
 * Holds the Context and Dialog used by subclasses that build dialogs directly.
 */
package com.quamevia.galbs2.dialogs;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog {
	protected Context context;
	protected Dialog dialog;

}
