/*
 * An EditText that starts top-aligned on a white background, adds one extra item to its context
 * menu and logs the currently selected text each time that menu is built.
 */
package com.bribetia.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.EditText;

public class CustChooseTextView extends EditText {

    private int off;

    public CustChooseTextView(Context context) {
        super(context);
        initialize();
    }

    public CustChooseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustChooseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Shared by all three constructors so the view looks the same whether built in code or
     * inflated from XML.
     */
    private void initialize() {
        setGravity(Gravity.TOP);
        setBackgroundColor(0xffffffff);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        menu.add("\ufffd\ufffd\ufffd\ufffd");
        // The bounds are ordered and clamped at zero because the selection may run backwards or be
        // -1 when there is none. With no selection both become 0 and an empty string is logged.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        Log.d("menu", getText().toString().substring(start, end));
    }

    /**
     * Overrides EditText's default of true, so the view reports its text as not editable by
     * default.
     */
    @Override
    public boolean getDefaultEditable() {
        return false;
    }

}
