/*
 * Requests one page of a ticket's history detail and passes the parsed messages to the fragment.
 * fetchHistoryDetail posts ticketId, messageTime and pageSize to the ticket history detail
 * endpoint. On success it parses the result with HistoryHelper and calls onHistoryDetailLoaded; on
 * an empty id or a failed request it calls onHistoryDetailFailed. loadMore is returned unchanged
 * in every callback.
 */
package net.garrimex.data.logic.cs;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.garrimex.common.ApiEndpoints;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.helper.HistoryHelper;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;

import org.json.JSONObject;

/**
 * 历史工单详情 Presenter
 * 负责请求 CS 工单历史详情接口，并将解析后的消息回调给 Fragment 更新列表
 */
public class HistoryConversationDetailPresenter extends AbsPresenter<HistoryConversationDetailFragment, IRepository> {

    public HistoryConversationDetailPresenter(Context context) {
        super(context);
    }

    public void fetchHistoryDetail(String ticketId, long messageTime, int pageSize, final boolean loadMore) {
        // An empty ticket id fails at once, with no request, through the same callback as a
        // network failure.
        if (TextUtils.isEmpty(ticketId)) {
            if (mView != null) {
                mView.onHistoryDetailFailed(loadMore);
            }
            return;
        }

        JSONObject req = JsonHelper.getJsonObject();
        JsonHelper.put(req, "ticketId", ticketId);
        JsonHelper.put(req, "messageTime", messageTime);
        JsonHelper.put(req, "pageSize", pageSize);

        post(ApiEndpoints.ticketHistoryDetailPath, req, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // The view may have detached before the response arrives; in that case the result
                // is dropped without being parsed.
                if (mView == null) {
                    return;
                }
                List<Message> messages = HistoryHelper.getHistoryList(result, 2);
                mView.onHistoryDetailLoaded(messages, loadMore);
            }

            @Override
            public void onFailure(String errorCode, int statusCode, String msg) {
                if (mView != null) {
                    mView.onHistoryDetailFailed(loadMore);
                }
            }
        });
    }

}
