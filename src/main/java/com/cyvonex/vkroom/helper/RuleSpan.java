/*
 * Makes a span that a TextView with link movement can click. It runs a callback on click, and the
 * colour comes from the app's resources at draw time.
 */
package com.cyvonex.vkroom.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cyvonex.vkroom.R;

/**
 * A link inside a text (agreement, privacy), drawn in the highlight colour without underline.
 */
public class RuleSpan extends ClickableSpan {

    private final Context context;
    private final TextCallback callback;

    public RuleSpan(String text, Context context, TextCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour is read from resources on every draw, so it follows the current theme's
        // resource values.
        ds.setColor(context.getResources().getColor(R.color.colorTextSelecet));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null callback makes the span a styled link that does nothing on click.
        if (callback != null) {
            callback.onClick();
        }
    }

    public interface TextCallback {
        void onClick();
    }
}
