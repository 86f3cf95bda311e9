/*
 * A push message carrying message type, sender IMSI, guardian number and nickname, speak type,
 * content, recording length and a download path. speakType is stored as a raw int. speakType()
 * maps it to the SpeakPushType enum on demand, with 1 giving GA_VOICE and 2 giving GA_MSG.
 */
package com.quamevia.galbs2.entity;

public class TalkResp extends CommonPushResp {
    // '消息类型：1
    //代表手表发过来的消息
    //2
    //代表监护推送通知'
    private int msgType;

    /**
     * The accessors keep the field's spelling: getbIMSI and setbIMSI.
     */
    private String bIMSI;
    //'监护手机号码',
    private String revice;
    //'监护手机号昵称',
    private String nickName;
    //'发送类型:1
    //监听
    //2
    //文本'
    private int speakType;
    //'当语音为监听发送的短信内容'
    private String content;
    //'语音时间',
    private int recodeLen;
    //当语音回传时， 返回给手机端的下载路径
    private String downFile;

    public String getContent() {
        return content;
    }

    public String getDownFile() {
        return downFile;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRecodeLen() {
        return recodeLen;
    }

    public String getRevice() {
        return revice;
    }

    public int getSpeakType() {
        return speakType;
    }

    public String getbIMSI() {
        return bIMSI;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownFile(String downFile) {
        this.downFile = downFile;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRecodeLen(int recodeLen) {
        this.recodeLen = recodeLen;
    }

    public void setRevice(String revice) {
        this.revice = revice;
    }

    public void setSpeakType(int speakType) {
        this.speakType = speakType;
    }

    public void setbIMSI(String bIMSI) {
        this.bIMSI = bIMSI;
    }

    /**
     * String fields are wrapped in single quotes, so a null prints as 'null' and an empty string
     * as ''.
     */
    @Override
    public String toString() {
        return "TalkResp{" +
                "msgType=" + msgType +
                ", bIMSI='" + bIMSI + '\'' +
                ", revice='" + revice + '\'' +
                ", nickName='" + nickName + '\'' +
                ", speakType=" + speakType +
                ", content='" + content + '\'' +
                ", recodeLen=" + recodeLen +
                ", downFile='" + downFile + '\'' +
                '}';
    }

    /**
     * Maps the numeric codes to named constants, and getIndex returns the code, e.g.
     * GA_MSG.getIndex() is 2.
     */
    public enum SpeakPushType{
        GA_VOICE(1),
        GA_MSG(2);

        private int index;
        SpeakPushType(int index) {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
        /**
         * Any code other than 1 or 2 matches no case and returns null. An unset speakType of 0,
         * for example, yields null.
         */
        public static SpeakPushType getType(int index){
            SpeakPushType  type = null;
            switch(index){
                case 1 :
                    type =GA_VOICE;
                    break;
                case 2 :
                    type = GA_MSG;
                    break;


            }
            return type;
        }
    }

    /**
     * Converts the stored code on every call without caching the enum, and may return null for
     * unknown codes.
     */
    public SpeakPushType speakType(){
        return SpeakPushType.getType(speakType);
    }


}
