/*
 * Turns each network response Message into an MSResponse and sends it to the caller's error or
 * success callback. A lost network, a login on another device, an expired token and any other
 * failed result all go to the error callback, each after its own side effect. A successful result
 * first applies any token update the server sent. It then uses msg.what to pick which db model
 * classes store the response before the success callback runs. The single response field is
 * replaced on every message, and isNeedUpdateTkn reads that field.
 */
package cn.zenbelix.yy.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MSArticle;
import cn.zenbelix.yy.db.MSBaby;
import cn.zenbelix.yy.db.MSComment;
import cn.zenbelix.yy.db.MSCommumity;
import cn.zenbelix.yy.db.MSCondition;
import cn.zenbelix.yy.db.MSGrade;
import cn.zenbelix.yy.db.MSHandler;
import cn.zenbelix.yy.db.MSParent;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.db.MSStudent;
import cn.zenbelix.yy.db.MsCollect;
import cn.zenbelix.yy.db.MsKnowledge;
import cn.zenbelix.yy.db.MsMessgaeFavor;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XToastUtls;

/**
 * Response message handler
 *
 */
public class MSHttpHandler extends Handler {
    /**
     * Called on every failure path of handleMessage with the unchanged Message, so the caller can
     * reset its UI whatever the cause.
     */
    public interface responseErrAble {
        void responseErr(Message msg);
    }

    /**
     * Called for most successful event codes, after any local storage for that code has been done.
     */
    public interface responseSucAble {
        void responseSucUpdateUi(Message msg);
    }

    private Context ctx;
    /**
     * Reassigned at the start of each handleMessage call; isNeedUpdateTkn depends on it already
     * holding the current message.
     */
    private MSResponse response;
    private responseSucAble rpsSuc;
    private responseErrAble rpsErr;

    /**
     * Neither callback is null-checked before use: rpsErr is called on any failure and rpsSuc on
     * most successes, so both must be non-null.
     */
    public MSHttpHandler(Context ctx, responseSucAble suc, responseErrAble err) {
        super();
        this.ctx = ctx;
        this.rpsSuc = suc;
        this.rpsErr = err;
    }

    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        // The response is built before any check, because each later step, including the network
        // test, reads it.
        response = new MSResponse(msg);

        // The network test runs first, so an offline failure is reported only as error_network and
        // the server result is never read.
        if (!response.isNetWorkConnected(ctx)) {
            MyLogger.XLog("MShttpHandler   network error  ");
            rpsErr.responseErr(msg);
            XToastUtls.showShort(ctx, R.string.error_network);
            return;
        }
        if (!response.isSuccessful()) {// 失败
            // The player is used only by the device-login and token-expiry branches below.
            MSPlayer player = MSPlayer.currentMSPlayer(ctx);
            // Login on another device and an expired token also hand the message to the error
            // callback, so the caller's error UI is reset in those two cases too.
            if (response.isOtherDeviceLogin()) {
                // Logout runs before the error callback, so the caller sees the logged-out state
                // when it handles the error.
                player.logouYYAndHX();
                rpsErr.responseErr(msg);
            } else if (response.isOverDue()) {

                /**
                 * 1.用户token过期 2.sync token
                 */
                player.tokenTimeOut();
                // The token is marked expired first and then resynced through a new MSHandler
                // bound to the same context.
                player.syncToken(new MSHandler(ctx));

                Log.i("vicent", "token过期了");
                rpsErr.responseErr(msg);

            } else {
                // For any other failure the server's result text is shown as a toast, then the
                // error callback runs.
                String result = response.getResult();
                XToastUtls.showShort(ctx, result);
                rpsErr.responseErr(msg);
            }
            return;
        }
        // Runs on every successful response before the per-event storage, whatever msg.what is.
        isNeedUpdateTkn(ctx);
        // 根据不同的事件执行不同的方法
        switch (msg.what) {
            // Cases with only the callback store nothing locally; the rest store the response
            // first and then notify the UI.
            case 1:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 3:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 5:
                MSPlayer.syncGradesFromSchoolSuccess(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            // Case 6 stores school messages, comments and favour info from the same response, in
            // that order, before the UI is told.
            case 6:
                MSSchool.syncMessageForSchoolSuccess(ctx, response);
                MSComment.syncCommentForGradeSuccess(ctx, response);
                MsMessgaeFavor.syncZanInfoSuc(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 7:
                MSGrade.syncMessageForGradeSuccess(ctx, response);
                MSComment.syncCommentForGradeSuccess(ctx, response);
                MsMessgaeFavor.syncZanInfoSuc(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 8:
                MSGrade.WriteMessageSuccess(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            // Case 9 deletes the stored message but calls no success callback, so the caller gets
            // no UI notification for it.
            case 9:
                MSGrade.DelMessageSuccess(ctx, response);
                break;
            case 10:
                MSGrade.PostMessageImgSuccess(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 11:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 12:
                MSComment.insetComment(response, ctx);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 13:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 14:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 15:
                MSStudent.syncStudentSuccess(ctx, response);
                MSParent.syncParentMessageSessage(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 16:
                MsKnowledge.syncMessageForKnowledge(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 17:
                MSCommumity.syncMessageForCommumitySuccess(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 18:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 19:
                MSArticle.syncMessageforCommumityArticle(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 20:
                rpsSuc.responseSucUpdateUi(msg);
                break;

            case 21:
                MsCollect.syncCollectionSuc(ctx, response);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 22:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            // Here the callback runs before setBabyInfo, so a UI that reads stored baby info
            // during the callback sees the earlier values.
            case 25:
                rpsSuc.responseSucUpdateUi(msg);
                MSBaby.setBabyInfo(ctx, response);

                break;
            case 27:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 30:
                MSPlayer.changeCurrentRole(response, ctx);
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 31:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 32:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 33:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 34:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 35:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 36:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            case 38:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            // Case 39 stores the condition data with no success callback.
            case 39:
                MSCondition.syncConditionSuccess(ctx, response);
                break;
            case 40:
                rpsSuc.responseSucUpdateUi(msg);
                break;
            // Unlisted codes such as 2, 4 or 23 are dropped after the token update, with neither
            // callback called.
            default:
                break;
        }

    }

    /**
     * token update flag "1" means the token needs to be updated
     *
     * @param ctx
     */

    private void isNeedUpdateTkn(Context ctx) {
        // Both values come from the current response field, not from a parameter.
        String tknUpdate = response.getTknUpdate();
        String tkn = response.getTknData();
        // Only the exact string "1" triggers the update; because of the constant-first equals, a
        // null flag simply skips it.
        if ("1".equals(tknUpdate)) {
            MSPlayer.UpdateToken(ctx, tkn);
        }
    }

    /**
     * Returns whatever currentMSPlayer gives, null included.
     */
    private MSPlayer getPlayer() {
        MSPlayer player = MSPlayer.currentMSPlayer(ctx);
        if (player == null) {
            player = null;
        }
        return player;
    }

}
