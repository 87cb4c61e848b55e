/*
 * Renders the chat-list row for messages whose type is 3 as a single styled status line.
 * isForViewType claims the message and getItemViewLayoutId names the row layout. convert then
 * writes a localized status string into that row, in the theme's chat text color at 70% opacity
 * and size 14. If styling fails, the row is hidden.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AssignStatusAdapter extends BaseMsgAdapter {
    @Override
    public boolean isForViewType(Message item, int position) {
        // message type of the "switched to agent" status
        return item.getMsgType() == 3;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_assign");
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // The cast requires the row layout's root view to be a TextView. It sits outside the try,
        // so a different root type fails here instead of hiding the row.
        TextView textView = (TextView) holder.getConvertView();
        try {
            Styles.reRenderTextView(textView, ResResolver.getString("garrimex_switched_to_agent"),
                    Styles.getColorWithAlpha(ConfigDefaults.ThemeConfig.chatTextColor, 0.7f), true, 14);
        } catch (Exception e) {
            // Any exception from the string lookup, color computation or re-rendering hides the
            // row rather than failing the bind.
            textView.setVisibility(View.GONE);
        }
    }

    public AssignStatusAdapter(Context context) {
        super(context);
    }
}
