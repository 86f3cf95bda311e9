/*
 * Static builders turn arguments into device command strings: a fixed uppercase keyword, then each
 * argument preceded by "#", then a closing "#". Each method returns a new String and keeps no
 * state, so calls can come in any order. Values are concatenated as Java prints them: a null
 * String becomes the text "null", doubles use Double.toString, and nothing is escaped, so a "#"
 * inside a value adds a field boundary. Two builders take an EleFence and read its title,
 * coordinates, types, alert time and radius through getters.
 */
package com.quamevia.galbs2.utils;

import com.quamevia.galbs2.dao.EleFence;

/**
 * 构造以#分隔、以#结尾的指令字符串
 */
public class CommandBuilder {

	/**
	 * 分隔符
	 */
	private static final String SPLIT_SYMBOL = "#";
	
	/**
	 * 结束符
	 */
	private static final String END_SYMBOL = SPLIT_SYMBOL;

    /**
     * Argument-free form: keyword plus one separator, giving "YCGJ#"; every builder without
     * parameters has this shape.
     */
    public static String buildStopCommand() {
        return "YCGJ" + SPLIT_SYMBOL;
    }

    /**
     * Doubles are appended via Double.toString, so (0.2, 0.5, "30") gives "KQTW#0.2#0.5#30#", and
     * a whole value 1 prints as "1.0", not "1".
     */
    public static String buildPositionCommand(double startPumpMpa, double stopPumpMpa, String irrigationDuration) {
        return "KQTW" + SPLIT_SYMBOL + startPumpMpa + SPLIT_SYMBOL + stopPumpMpa	+ SPLIT_SYMBOL + irrigationDuration + END_SYMBOL;
    }

    /**
     * Yields the same text as buildIntQueryCommand for the same number, e.g. 5 gives "LYFD#5#".
     */
    public static String buildCodeCommand(int addDuration) {
        return "LYFD" + SPLIT_SYMBOL + addDuration + END_SYMBOL;
    }


    public static String buildPairCommand(int homeStart, int homeEnd) {
        return "KQJZ" + SPLIT_SYMBOL + homeStart + SPLIT_SYMBOL + homeEnd + END_SYMBOL;
    }

    /**
     * Ints print as plain decimal digits, e.g. (10, 8, 18) gives "KQGJ#10#8#18#".
     */
    public static String buildTripleCommand(int analysisDuration, int modeStart, int modeEnd) {
        return "KQGJ" + SPLIT_SYMBOL + analysisDuration + SPLIT_SYMBOL + modeStart + SPLIT_SYMBOL + modeEnd + END_SYMBOL;
    }

    /**
     * Five fields in parameter order; a null nodeMode is written as the text "null", e.g. (1, 2,
     * 3, 4, null) gives "KQXY#1#2#3#4#null#".
     */
    public static String buildRegionCommand(int modeEnd, int fertilizerDuration, int rotationTime, int rotationAngle, String nodeMode) {
        return "KQXY" + SPLIT_SYMBOL + modeEnd + SPLIT_SYMBOL + fertilizerDuration + SPLIT_SYMBOL + rotationTime + SPLIT_SYMBOL + rotationAngle + SPLIT_SYMBOL + nodeMode + END_SYMBOL;
    }

    /**
     * Field order is title, longitude, latitude, fence type, alert type, alert time, radius, so
     * longitude comes before latitude. A null fence throws NullPointerException at getTitle.
     */
    public static String buildFenceCommand(EleFence fence) {
        return "XZWL" + SPLIT_SYMBOL + fence.getTitle()+ SPLIT_SYMBOL + fence.getLon() + SPLIT_SYMBOL + fence.getLat() + SPLIT_SYMBOL +
                fence.getFenceType() + SPLIT_SYMBOL + fence.getAlertType() + SPLIT_SYMBOL + fence.getAlertTime() + SPLIT_SYMBOL + fence.getRadius() + END_SYMBOL;
    }

    public static String buildSearchCommand(String controllerMode) {
        return "KQTBSJ" + SPLIT_SYMBOL + controllerMode + END_SYMBOL;
    }

    public static String buildContactCommand(String mpa, int moduleStart, String moduleVoltage, String moduleCurrent, String modulePower) {
        return "XZRC" + SPLIT_SYMBOL + mpa + SPLIT_SYMBOL + moduleStart + SPLIT_SYMBOL + moduleVoltage + SPLIT_SYMBOL + moduleCurrent + SPLIT_SYMBOL + modulePower + END_SYMBOL;
    }

    /**
     * Same fields as buildFenceCommand under "XGWL", but id is inserted after the title rather
     * than first, so the receiver reads title, id, then the coordinates.
     */
    public static String buildFenceUpdateCommand(String id, EleFence fence) {
        return "XGWL" + SPLIT_SYMBOL + fence.getTitle()+ SPLIT_SYMBOL + id + SPLIT_SYMBOL + fence.getLon() + SPLIT_SYMBOL + fence.getLat() + SPLIT_SYMBOL +
                fence.getFenceType() + SPLIT_SYMBOL + fence.getAlertType() + SPLIT_SYMBOL + fence.getAlertTime() + SPLIT_SYMBOL + fence.getRadius() + END_SYMBOL;
    }

    public static String buildPhoneAddCommand(String address, String mode) {
        // Example: ("123", "1") gives "XZSJHM#123#1#".
        return "XZSJHM" + SPLIT_SYMBOL + address + SPLIT_SYMBOL + mode + END_SYMBOL;
    }


    public static String buildContactUpdateCommand(String id, String mpa, int moduleStart, String moduleVoltage, String moduleCurrent, String modulePower) {
        // Takes the fields of buildContactCommand with id placed first after the keyword;
        // moduleStart is an int, the rest are written as given.
        return "XGRC" + SPLIT_SYMBOL + id + SPLIT_SYMBOL + mpa + SPLIT_SYMBOL + moduleStart + SPLIT_SYMBOL + moduleVoltage + SPLIT_SYMBOL + moduleCurrent + SPLIT_SYMBOL + modulePower + END_SYMBOL;
    }

    public static String buildPhoneUpdateCommand(String id, String address, String mode) {
        // Same layout as buildPhoneAddCommand with id placed before address.
        return "XGSJHM" + SPLIT_SYMBOL + id + SPLIT_SYMBOL + address + SPLIT_SYMBOL + mode + END_SYMBOL;
    }


    public static String buildGroupAddCommand(String groupName, String photovoltaicVoltage, String photovoltaicCurrent, String batVoltage) {
        return "XZFZMC" + SPLIT_SYMBOL + groupName + SPLIT_SYMBOL + photovoltaicVoltage + SPLIT_SYMBOL + photovoltaicCurrent + SPLIT_SYMBOL + batVoltage + END_SYMBOL;
    }

    /**
     * Renames or changes a group: the old name first, then the fields of buildGroupAddCommand,
     * e.g. "XGFZMC#A#B#800#1700#135#".
     */
    public static String editGroupCommand(String oldGroupName, String groupName, String startTime, String endTime, String week) {
        // Writes old name, new name, start time, end time and week in that order, each followed by
        // "#".
        return "XGFZMC" + SPLIT_SYMBOL + oldGroupName + SPLIT_SYMBOL + groupName + SPLIT_SYMBOL + startTime + SPLIT_SYMBOL + endTime + SPLIT_SYMBOL + week + END_SYMBOL;
    }

    public static String buildContactAddCommand(String name,String phone,String avatar,String type,int types){
        // type is a String and types an int; both end up as text, e.g. ("A", "1", "p", "t", 2)
        // gives "SZLXR#A#1#p#t#2#".
        return "SZLXR"+SPLIT_SYMBOL+name+SPLIT_SYMBOL+phone+SPLIT_SYMBOL+avatar+SPLIT_SYMBOL+type+SPLIT_SYMBOL+types+END_SYMBOL;
    }


    public static String buildBlacklistUpdateCommand(String id,String name,String phone,String avatar,String types){
        return "XGBMD"+SPLIT_SYMBOL+id+SPLIT_SYMBOL+name+SPLIT_SYMBOL+phone+SPLIT_SYMBOL+avatar+SPLIT_SYMBOL+types+END_SYMBOL;
    }


    public static String buildContactLinkCommand(String id){
        // Gives the same string as buildContactQueryCommand for the same id, e.g. "7" gives
        // "SCLXR#7#".
        return "SCLXR"+SPLIT_SYMBOL+id+END_SYMBOL;
    }
    
    
    public static String buildContactQueryCommand(String id){
    	return "SCLXR"+SPLIT_SYMBOL+id+END_SYMBOL;
    }


    public static String buildFenceQueryCommand(){
        return "KQFTL"+SPLIT_SYMBOL;
    }

    public static String buildNumberCommand(String img, String phone) {
        // Image comes before phone, e.g. ("a.png", "555") gives "SZHM#a.png#555#".
        return "SZHM" + SPLIT_SYMBOL + img + SPLIT_SYMBOL + phone + END_SYMBOL;
    }
    
    public static String buildBaseCommand(){
    	return "GBJB"+SPLIT_SYMBOL;
    }

    public static String buildDataCommand(String account){
        return "SJDJY"+SPLIT_SYMBOL+account+END_SYMBOL;
    }

    
    public static String buildMessageCommand(){
    	return "GBXY"+SPLIT_SYMBOL;
    }
    
    public static String buildTempCommand(){
    	return "GBTW"+SPLIT_SYMBOL;
    }
    
    public static String buildSmsCommand(){
    	return "GBSM"+SPLIT_SYMBOL;
    }

    public static String buildSmsQueryCommand(){
    	return "KQSM"+SPLIT_SYMBOL;
    }
    
    public static String buildLocateCommand(){
    	return "GBJZ"+SPLIT_SYMBOL;
    }

    public static String buildUnitCommand(){
        return "DW"+SPLIT_SYMBOL;
    }


    public static String buildOutdoorCommand(){
    	return "GBGJ"+SPLIT_SYMBOL;
    }
    
    public static String buildResetCommand(){
    	// The keyword is "RESETTCD" in full; like the other argument-free builders it ends in a
    	// single "#".
    	return "RESETTCD"+SPLIT_SYMBOL;
    }
    
    public static String buildSoundCommand(){
    	return "DYSD"+SPLIT_SYMBOL;
    }
    
    
    
    public static String buildPhotoCommand(){
    	return "DYPH"+SPLIT_SYMBOL;
    }
    
    
    public static String buildSnapshotCommand(){
    	return "DYXN"+SPLIT_SYMBOL;
    }

    
    
    public static String buildPasswordCommand(){
    	return "CZMM"+SPLIT_SYMBOL;
    }
    
    public static String buildAlarmCommand(){
    	return "KQDLBJ"+SPLIT_SYMBOL;
    }
    
    public static String buildListCommand(String modeStart,String modeEnd){
    	// Takes Strings, unlike the int fields of buildTripleCommand, so null values appear as
    	// "null" in the text.
    	return "FSXL"+SPLIT_SYMBOL+modeStart+SPLIT_SYMBOL+modeEnd+END_SYMBOL;
    }
    
    public static String buildPingCommand() {
    	return "PZJK"+SPLIT_SYMBOL;
    }

    
    
    public static String buildFetchCommand(String id) {
    	return "KQFSR"+SPLIT_SYMBOL+id+END_SYMBOL;
    }
    

    public static String buildKeyCommand(String id,String keyPara) {
    	// Example: ("3", "on") gives "KQKGJ#3#on#".
    	return "KQKGJ"+SPLIT_SYMBOL+id+SPLIT_SYMBOL+keyPara+END_SYMBOL;
    }
    
    
    public static String buildSyncCommand() {
    	return "YYJK"+SPLIT_SYMBOL;
    }

    
    public static String buildGroupNameCommand(String groupId) {
    	return "SCFZMC"+SPLIT_SYMBOL+groupId+END_SYMBOL;
    }
    
    
    public static String buildSwitchKeyCommand(String id,String key) {
    	return "SZKGJ"+SPLIT_SYMBOL+id+SPLIT_SYMBOL+key+END_SYMBOL;
    }
   
    public static String buildBlockCommand() {
    	return "GBDLBJ"+SPLIT_SYMBOL;
    }



    public static String buildFenceListCommand() {
        return "GBFTL"+SPLIT_SYMBOL;
    }


    public static String buildTimeCommand() {
    	return "GBTBSJ"+SPLIT_SYMBOL;
    }
    
    public static String buildHomeCommand(String id) {
    	return "SCHM"+SPLIT_SYMBOL+id+END_SYMBOL;
    }
    
    public static String buildRecordCommand(String id) {
    	return "SCRC"+SPLIT_SYMBOL+id+END_SYMBOL;
    }
    
    
    public static String buildKeyOffCommand() {
        return "GBKGJ"+SPLIT_SYMBOL;
    }
    
    
    public static String buildStatusCommand() {
    	return "CZSB"+SPLIT_SYMBOL;
    }
    
    
    public static String buildNetworkCommand(String id) {
    	return "SCWL"+SPLIT_SYMBOL+id+END_SYMBOL;
    }
    
    public static String buildPositionUpdateCommand(double fertilizerProgram, double controlWeight, String nodeCount) {
        // Mirrors buildPositionCommand under "XGTW", so its two doubles print the same way, e.g.
        // 1.5 as "1.5" and 2 as "2.0".
        return "XGTW"+SPLIT_SYMBOL+fertilizerProgram+SPLIT_SYMBOL+controlWeight+SPLIT_SYMBOL+nodeCount+END_SYMBOL;
    }


    public static String buildIntQueryCommand(int accountId) {
        return "LYFD"+SPLIT_SYMBOL+accountId+END_SYMBOL;
    }

    public static String buildRegionUpdateCommand(int callAccount, int faceAccount, int phoneAccount, int mailAccount, String sourceAccount) {
        // Four ints then one String, e.g. (1, 0, 1, 0, "s") gives "XGXY#1#0#1#0#s#".
        return "XGXY"+SPLIT_SYMBOL+callAccount+SPLIT_SYMBOL+faceAccount+SPLIT_SYMBOL+phoneAccount+SPLIT_SYMBOL+mailAccount+SPLIT_SYMBOL+sourceAccount+END_SYMBOL;
    }

    public static String buildJobQueryCommand(String idAccount) {
        return "KQJB"+SPLIT_SYMBOL+idAccount+END_SYMBOL;
    }

    public static String buildPhoneSyncCommand(String idAccount, String sourceAccount) {
        return "SCSJHM"+SPLIT_SYMBOL+idAccount+SPLIT_SYMBOL+sourceAccount+END_SYMBOL;
    }


    public static String buildCheckCommand() {
        return "CKTQ"+SPLIT_SYMBOL;
    }

    public static String buildCountCommand(int count) {
        // String.valueOf gives the same digits plain concatenation would; a negative count keeps
        // its sign, e.g. -1 gives "JBJSFS#-1#".
        return "JBJSFS"+SPLIT_SYMBOL+String.valueOf(count)+END_SYMBOL;
    }

    public static String buildJobUpdateCommand(String countId) {
        return "XGJB"+SPLIT_SYMBOL+countId+END_SYMBOL;
    }



    public static String buildLogCommand() {
        return "LYJK"+SPLIT_SYMBOL;
    }

    public static String buildSwitchCommand(int code) {
        // Example: code 0 gives "HYKG#0#".
        return "HYKG"+SPLIT_SYMBOL+code+END_SYMBOL;
    }

    public static String buildDeleteCommand(String countId) {
        return "GBFSR"+SPLIT_SYMBOL+countId+END_SYMBOL;
    }

}
