/*
 * Dispatches the results of finished HTTP requests: each Message is wrapped in an MSResponse, and
 * msg.what, one of the MSHelper request codes, selects the static success method that writes the
 * result through DBHelper. Most branches call that method only when the response reports success,
 * but the token sync, image upload, student sync and parent write branches call theirs regardless.
 * Several codes are accepted and ignored, and a code with no case falls through the switch with
 * nothing done.
 */
package cn.zenbelix.yy.db;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenbelix.yy.LoginActivity;

public class MSHandler extends Handler{
	/**
	 * Passed to every success method and used to start LoginActivity; held for the handler's whole
	 * lifetime.
	 */
	private Context innerContext;
	public MSHandler(Context ctx){
		this.innerContext = ctx;
	}
	@Override
	public void handleMessage(Message msg){
		Util.log("get some msg");
		// Built once for each incoming message, whatever its code, before any branch is chosen.
		MSResponse response = new MSResponse(msg);
		
		switch(msg.what){
		case MSHelper.HTTP_REQUEST_REGISTER:// register
			if(!response.isSuccessful())
				Util.log("注册失败："+response.resultMsg);
			break;
			
		case MSHelper.HTTP_REQUEST_VCODE:// get vcode
			if(!response.isSuccessful())
				Util.log("get vcode failed...");
			break;
		case MSHelper.HTTP_GET_STARTING_PIC:
			break;    
			
		case MSHelper.HTTP_REQUEST_LOGIN:  // login
			if(response.isSuccessful())
				MSPlayer.loginSuccess(innerContext, response);
			else 
				Util.log("login failed");
			break;
	
		case MSHelper.HTTP_REQUEST_SYNC_TOKEN:// sync token
			{
				// LoginActivity is started after every token sync, with no check on whether the
				// sync succeeded.
				MSPlayer.syncTokenSuccess(innerContext, response);
				Log.i("appdev","sync success");
				
				Intent intent = new Intent(innerContext, LoginActivity.class);
				innerContext.startActivity(intent);
							
			}
			break;
		case MSHelper.HTTP_REQUEST_GET_GRADES_FROM_SCHOOL:// get grades info, sync to db
			if(response.isSuccessful()){
				MSPlayer.syncGradesFromSchoolSuccess(innerContext, response);
			}else{
				Util.log("获取班级信息失败："+response.resultMsg);
			}
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_MESSAGE_FOR_SCHOOL:
			if(response.isSuccessful()){
				MSSchool.syncMessageForSchoolSuccess(innerContext, response);
			}
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_MESSAGE_FOR_GRADE:
			// Grade messages are written before their comments, and both calls read the same
			// response.
			if(response.isSuccessful()){
				// sync message for grade
				MSGrade.syncMessageForGradeSuccess(innerContext, response);
				
				//sync comment for grade
				MSComment.syncCommentForGradeSuccess(innerContext, response);
			}

			break;
		
		case MSHelper.HTTP_REQUEST_CREATE_GRADE_POST:
			
			  if(response.isSuccessful()){
				
				MSGrade.WriteMessageSuccess(innerContext, response);
				}
			
			break;
		
		case MSHelper.HTTP_REQUEST_DELETE_GRADE_POST:
			if(response.isSuccessful()){
				 MSGrade.DelMessageSuccess(innerContext, response);
			}
			
			break;
			
		case MSHelper.HTTP_REQUEST_DELETE_GRADE_POST_IMG:
			break;
			
		case MSHelper.HTTP_REQUEST_WRITE_GRADE_POST_IMG:
			MSGrade.PostMessageImgSuccess(innerContext, response);
			break;
		
		case MSHelper.HTTP_REQUEST_WRITE_GRADE_POST_COMMENT:
			break;
		
		case MSHelper.HTTP_REQUEST_WRITE_GRADE_STUDENTS:
			break;
		case MSHelper.HTTP_REQUEST_WRITE_GRADE_PARENTS:
			MSParent.WirteParentSuccess(innerContext, response);	
			break;	
			
		case MSHelper.HTTP_REQUEST_SYNC_REGISTER_IM:
			break;
		case MSHelper.HTTP_DOWNLOAD_MESSAGE_IMG:{
			if(response.isSuccessful()){
				MSMessage.downloadMessageImgSuccess(innerContext, response);
							
			   }
			break;
			}
			///同步宝贝信息，然后同步家长信息
		case MSHelper.HTTP_REQUEST_SYNC_STUDENTS:
			// Neither the student sync nor the parent sync that follows it is gated on
			// isSuccessful.
			MSStudent.syncStudentSuccess(innerContext, response);
			//同步宝贝后，同步家长
			MSParent.syncParentMessageSessage(innerContext, response);
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_KNOWLEDGE:// sync knowledge
			if(response.isSuccessful()){
				MsKnowledge.syncMessageForKnowledge(innerContext, response);
			}
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_COMMUNITY:// sync commumity
			if(response.isSuccessful()){
				MSCommumity.syncMessageForCommumitySuccess(innerContext, response);
			}
			break;
		
		case MSHelper.HTTP_REQUEST_SYNC_COMMUNITY_ARTICLES:// sync community articles
			if(response.isSuccessful()){
				MSArticle.syncMessageforCommumityArticle(innerContext, response);
			}
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_FAVOR_ACTION:
			break;
		
		case MSHelper.HTTP_REQUEST_SYNC_BABY_ACTION:// 提交成长
			break;
			
		case MSHelper.HTTP_REQUEST_SYNC_BABY_PIC_ACTION:
			break;
					
		case MSHelper.HTTP_REQUEST_SYNC_CONDITION://"39"
			if(response.isSuccessful()){
				// Success is only logged here; this handler never calls
				// MSCondition.syncConditionSuccess.
				Log.i("appdev","getCondition success");
			}
			break;
	
		}// end switch
	}// end handle message
}
