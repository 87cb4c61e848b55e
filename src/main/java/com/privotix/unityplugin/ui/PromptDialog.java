package com.privotix.unityplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotix.unityplugin.R;

/**
 * A small prompt with a coloured header showing its type's icon, a message and one button.
 * The setters chain: new PromptDialog(activity).setDialogType(4).setContentText(...)
 * .setPositiveListener(...).show().
 */
public class PromptDialog extends Dialog {
    public static final int DIALOG_TYPE_WARNING = 4;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private int mDialogType = DIALOG_TYPE_WARNING;
    private boolean mAnimationEnable;
    private CharSequence mContent = "";
    private CharSequence mPositiveText = "";
    private OnPositiveListener mPositiveListener;

    public PromptDialog(Context context) {
        super(context, R.style.color_dialog);
    }

    public PromptDialog setDialogType(int type) {
        mDialogType = type;
        return this;
    }

    public PromptDialog setAnimationEnable(boolean enable) {
        mAnimationEnable = enable;
        return this;
    }

    public PromptDialog setContentText(int textId) {
        return setContentText(getContext().getString(textId));
    }

    public PromptDialog setContentText(String text) {
        mContent = text;
        return this;
    }

    public PromptDialog setPositiveListener(int textId, OnPositiveListener listener) {
        mPositiveText = getContext().getString(textId);
        mPositiveListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = View.inflate(getContext(), R.layout.layout_promptdialog, null);
        setContentView(root);
        boolean warning = mDialogType == DIALOG_TYPE_WARNING;
        root.findViewById(R.id.llTop).setBackgroundColor(getContext().getResources().getColor(
                warning ? R.color.color_type_warning : R.color.color_type_info, null));
        ((ImageView) root.findViewById(R.id.logoIv)).setImageResource(
                warning ? R.mipmap.icon_warning : R.mipmap.ic_info);
        ((TextView) root.findViewById(R.id.tvContent)).setText(mContent);
        Button positive = root.findViewById(R.id.btnPositive);
        positive.setText(mPositiveText);
        positive.setOnClickListener(v -> {
            if (mPositiveListener != null) {
                mPositiveListener.onClick(PromptDialog.this);
            } else {
                dismiss();
            }
        });
        if (mAnimationEnable) {
            root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }
    }
}
