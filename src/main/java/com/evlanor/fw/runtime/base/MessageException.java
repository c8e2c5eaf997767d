/*
 * Checked exception that carries a message key followed by format arguments. getMessage looks the
 * key up in the "message" bundle for the view's locale with the UTF-8 control and fills in the
 * remaining entries as MessageFormat arguments. For example, the codes {"err.max","5"} with the
 * pattern "max {0}" give "max 5". If the lookup fails, it returns the key in brackets instead.
 */
package com.evlanor.fw.runtime.base;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

public class MessageException extends Exception {
    String[] msgCode;
    public String[] getMsgCode() {
        return msgCode;
    }
    public void setMsgCode(String...msgCode) {
        this.msgCode = msgCode;
    }

    protected String getMessageBase() {
        return "message";
    }

    public MessageException(String...msgCode) {
        this.msgCode = msgCode;
    }

    protected Locale getLang() {
        try {
            return FacesContext.getCurrentInstance().getViewRoot().getLocale();
        }catch( Exception e ) {
            // Falls back to Korean when there is no current context or view root.
            return Locale.KOREAN;
        }
    }
    @Override
    public String getMessage() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(getMessageBase(), getLang(), MultiplePropertiesResourceBundle.UTF8_CONTROL );
            String msgStr = bundle.getString(msgCode[0]);
            if( msgCode.length > 1 ) {
                // The arguments are every code after the first; with a single code the bundle text
                // is returned without formatting.
                String[] dest = new String[msgCode.length - 1];
                System.arraycopy(msgCode, 1, dest, 0, dest.length);
                msgStr = MessageFormat.format( msgStr, dest);
            }
            return msgStr;
        }catch( Exception e ) {
            return "["+msgCode[0]+"]";
        }
    }
}
