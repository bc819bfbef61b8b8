// Stand-in for the Easemob chat SDK's EMChatOptions: the app only holds on to it.
package com.easemob.chat;

public class EMChatOptions {
}
