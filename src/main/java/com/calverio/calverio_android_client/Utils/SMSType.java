/*
 * Lists the SMS verification purposes: none, WeChat, then customer and master account actions.
 * Declaration order fixes each ordinal.
 */
package com.calverio.calverio_android_client.Utils;

public enum SMSType {
	SMSType_NULL,
	SMSType_Weixin,
	
	SMSType_UserLogin,
	SMSType_UserRegister,
	SMSType_UserModifyPassword,
	SMSType_UserModifyPhone,
	
	SMSType_MasterRegister,
	SMSType_MasterModifyPassword,
	SMSType_MasterModifyPhone,
	
	SMSType_MasterAddBankCard,
	SMSType_MasterSubBankCard,
}
