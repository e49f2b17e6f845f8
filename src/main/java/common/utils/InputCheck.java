/*
 * Static validators for form input: decimal and integer strings with digit-count limits, ASCII and
 * EUC-JP wide-character strings, string length, yyyyMMdd and slash-separated dates, and
 * hour:minute times. It also has helpers that strip commas, turn a western date into an H-prefixed
 * era date, and count or cut text where each non-ASCII character weighs two. The bounded variants
 * first call their one-argument overload and then check length, and the slash-date check reshapes
 * its input to yyyyMMdd and hands it to checkDate. Most methods log exceptions through Logger and
 * return false instead of throwing, and the session-aware checks save an ErrorList holding the
 * caller's error code when inErrFlag is true.
 */
package common.utils;

import common.exception.ErrorList;
import common.exception.InspectorException;
import common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpSession;

/**
 * テキストチェックのメソッド定義
 *
 */
public class InputCheck {
	/**
	 * 引数の数字はチェックして結果を返す。
	 *
	 * @param 指定　チェック必要な文字列
	 * @param 指定　整数桁数の最小値
	 * @param 指定　整数桁数の最大値
	 * @param 指定　小数の桁数の最大値
	 * @return チェック結果
	 *
	 */
	public static boolean checkNumber(String inText,int minPositive,int maxPositive,int maxDecimal){
		Logger log = new Logger();

	  	try{
			int pointPos = 0;  																					// 小数点の位置
			int leftLen  = 0;
			int rightLen = 0;

			// Only text that passes as a plain decimal gets its parts measured; the sign counts
			// toward the integer part, so "-12.345" has leftLen 3 and rightLen 3, and it fails
			// when maxDecimal is 2.
			boolean bln = checkNumber(inText);

		  	if(bln){
		  		pointPos = inText.indexOf(".");  															// 文字列中の小数点の位置
		  		leftLen  = inText.length();     															// 整数部の長さ
		  		rightLen = 0;    																			// 小数部の長さ
		  		// Without a point the whole text is the integer part; with one, "12." gives
		  		// leftLen 2 and rightLen 0, and ".5" gives leftLen 0, which fails any minPositive
		  		// of 1 or more.
		  		if(pointPos >= 0){
		  			leftLen = inText.substring(0,pointPos).length();                    					// 整数部の長さ
		  			rightLen = inText.substring(pointPos + 1,inText.length()).length();     				// 小数部の長さ
		  		}

			   	if(leftLen <= maxPositive && leftLen >= minPositive && rightLen <= maxDecimal){
					return true;
				}else{
					return false;
				}
		   	}else{
		   		return false;
			}
		  	}catch(Exception ex){
				log.writeLog(Logger.ERROR,"","","InputCheck","checkNumber()",ex.getMessage());
				return false;
			}
	}

	/**
	 * 引数の数字はチェックして結果を返す。
	 * @param 指定　チェック必要な文字列
	 * @return チェック結果
	 */
	public static boolean checkNumber(String inText){
		Logger log = new Logger();

		try{
		  	// Null and empty text fail before parsing; text that parseDouble rejects lands in the
		  	// catch, is logged and also yields false.
		  	if(inText == null || inText.equals("")){
				return false;
			}else{
				double dvalue = Double.parseDouble(inText);
		   		// parseDouble alone would also take exponent and type-suffix forms such as "1e3"
		   		// or "2f", plus "Infinity" and padded text; the character tests reject those, so
		   		// "1.5" and "-3" pass while "1E3", "2d" and " 7" fail, and NaN is refused
		   		// explicitly.
		   		if (Double.isNaN(dvalue) == false && (inText.indexOf("e")==-1) && (inText.indexOf("E")==-1) && (inText.indexOf(" ")==-1) && (inText.indexOf("d")==-1) && (inText.indexOf("D")==-1) && (inText.indexOf("f")==-1) && (inText.indexOf("F")==-1) && (inText.indexOf("\t")==-1)){
		   			return true;
		   		}else{
		   			return false;
		   		}
		   	}
		} catch (NumberFormatException e){
			log.writeLog(Logger.ERROR,"","","InputCheck","checkNumber()",e.getMessage());
			return false;
		}
	}

	/**
	 * 引数の整数はチェックして結果を返す。
	 * @param 指定　チェック必要な文字列
	 * @param 指定　整数桁数の最小値
	 * @param 指定　整数桁数の最大値
	 * @return チェック結果
	 */
	public static boolean checkInteger(String inText,int min,int max){
		Logger log = new Logger();
	  	try{
		  	boolean bln = checkInteger(inText);
		  	if(bln){
		  		// The length compared is the whole text, so a leading minus counts as a digit:
		  		// "-42" has length 3.
		  		int leftLen  = inText.substring(0).length();         // 整数部の長さ

			   	if(leftLen <= max && leftLen >= min){
					return true;
				}else{
					return false;
				}
		   	}else{
		   		return false;
			}
		  	}catch(Exception ex){
				log.writeLog(Logger.ERROR,"","","InputCheck","checkInteger()",ex.getMessage());
				return false;
			}
		}

	/**
	 * 引数の整数はチェックして結果を返す。
	 * @param 指定　チェック必要な文字列
	 * @return チェック結果
	 */
	public static boolean checkInteger(String inText){
		Logger log = new Logger();
		try{
		  	if(inText == null || inText.equals("")){
				return false;
			}else{
				double dvalue = Double.parseDouble(inText);
		   		// Same filter as the decimal check plus a ban on '.', so the text must be an
		   		// optionally signed digit run; since it is parsed as a double, the value is not
		   		// held to the int range, and only its length is limited by the bounded overload.
		   		if (Double.isNaN(dvalue) == false && (inText.indexOf(".")==-1) && (inText.indexOf("e")==-1) && (inText.indexOf("E")==-1) && (inText.indexOf(" ")==-1) && (inText.indexOf("d")==-1) && (inText.indexOf("D")==-1) && (inText.indexOf("f")==-1) && (inText.indexOf("F")==-1) && (inText.indexOf("\t")==-1)){
		   			return true;
		   		}else{
		   			return false;
		   		}

		   	}
		} catch (NumberFormatException e){
			log.writeLog(Logger.ERROR,"","","InputCheck","checkInteger()",e.getMessage());
			return false;
		}
	}

	/**
	 * 引数のASCIIストリングはチェックして結果を返す。
	 * @param 指定　ASCIIストリング
	 * @param 指定　ASCIIストリングの長さの最小値
	 * @param 指定　ASCIIストリングの長さの最大値
	 * @return チェック結果
	 */
	public static boolean checkASCII(String inText,int min,int max){
		Logger log = new Logger();
		try{
			boolean bln = checkASCII(inText);

		  	if(bln){
		   		// Length is counted in chars, and both min and max are inclusive.
		   		if(inText.length() <= max && inText.length() >= min){
					return true;
				}else{
					return false;
				}
		   	}else{
		   		return false;
			}
		}catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","InputCheck","checkASCII()",ex.getMessage());
			return false;
		}
	}

	/**
	 * 引数のASCIIストリングはチェックして結果を返す。
	 * @param 指定　ASCIIストリング
	 * @return チェック結果
	 */
	public static boolean checkASCII(String inText){
		if(inText == null || inText.equals("")){
			return false;
		}else{
			int dbType = 0;
			// Bytes come from the platform default charset, so the result depends on it; any byte
			// with the high bit set is negative as a Java byte and fails.
			byte[] bytes = inText.getBytes();

			for(int i = 0; i < bytes.length ; i++){
	       		dbType = bytes[i];
	       		if(dbType < 0 || dbType > 127){
	       			return false;
	       		}
	       		else if(dbType == 0x0009 || dbType == 0x000A || dbType == 0x000D || dbType == 0x0020 ){
	       			return false;
	       		}
	       	}
		}
		return true;
	}

	/**
	 * 引数の全角文字はチェックして結果を返す。
	 * @param 指定　全角文字
	 * @param 指定　全角文字の長さの最小値
	 * @param 指定　全角文字の長さの最大値
	 * @return チェック結果
	 */
	public static boolean checkWideChar(String inText,int min,int max){
		Logger log = new Logger();
	    try{
			boolean bln = checkWideChar(inText);

		  	if(bln){
		   		// Length counts chars, not EUC-JP bytes, so three wide characters give 3.
		   		if(inText.length() <= max && inText.length()>=min){
					return true;
				}else{
					return false;
				}
		   	}else{
		   		return false;
			}
		}catch(Exception ex){
			log.writeLog(Logger.ERROR,"","","InputCheck","checkWideChar()",ex.getMessage());
			return false;
		}
	}

	/**
	 * 引数の全角文字はチェックして結果を返す。
	 * @param 指定　全角文字
	 * @return チェック結果
	 */
	public static boolean checkWideChar(String inText){
	  	Logger log = new Logger();
	   	try{
			if(inText == null || inText.equals("")){
				return false;
			}else{
   		   	// データをEUC-JPのバイト列に変換する
	       		byte[] bytes = inText.getBytes("EUC-JP");
				// In EUC-JP a full-width character is made only of bytes of 0x80 and above, which
				// are negative here; a byte in 0-127 marks a single-byte character, and -114
				// (0x8E) is refused as well.
				int dbType = 0;
		       	for(int i = 0; i< bytes.length ; i++){
		       		dbType = bytes[i];
			       	if((dbType >= 0 && dbType <= 127) || (dbType == -114)){
			       		// A '?' byte (0x3F) is tolerated only when the text holds no literal '?',
			       		// so it must stem from a character the charset could not encode and
			       		// getBytes replaced; text containing a real '?' fails.
			       		if(dbType != 0x003F){
			       			return false;
			       		}else{
			       			for ( int j=0; j<inText.length(); j++){
			       				char charText = inText.charAt( j );
			       				if ( charText == '?' ){
			     	      					return false;
			       				}
			       			}
			       		}
			       	}
				}
		       	return true;
			}
		}catch(UnsupportedEncodingException e){
			log.writeLog(Logger.ERROR,"","","InputCheck","checkWideChar()",e.getMessage());
			return false;
		}
	}

	/* 半角アルファベット及び半角数字及び置換文字(U+FFFD)をチェック */
	public static boolean checkAlphaNumKana(String inStr) {
		Logger log = new Logger();

		try {
			// An empty string passes because the loop never runs; a null one throws
			// NullPointerException at length(), which is logged and gives false.
			for (int i = 0; i < inStr.length(); i++) {
				// Each char must be an ASCII digit or letter, or U+FFFD (the range test is an
				// equality); anything else, such as a space or symbol, returns false at once.
				if((inStr.charAt(i) >= '0' && inStr.charAt(i) <= '9') ||	//数字
				  (inStr.charAt(i) >= 'A' && inStr.charAt(i) <= 'Z') ||		//英字（大文字）
				  (inStr.charAt(i) >= 'a' && inStr.charAt(i) <= 'z')) {		//英字（小文字）
					//何もしない
				} else if ((inStr.charAt(i) >= '\ufffd' && inStr.charAt(i) <= '\ufffd')	){	//置換文字
					//何もしない
				}else{
					return false;
				}
			}
					return true;
		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","","InputCheck","checkAlphaNumKana()",ex.getMessage());
			return false;
		}
	}

	/**
	 *  文字列長さのチェック
	 *
	 *  @param	inStr   チェックする文字列
	 *  @param	min	チェックする文字列の長さ最小値
	 *  @param	max	チェックする文字列の長さ最大値
	 *  @return boolean   チェックOKの場合はtrue、チェックNGの場合はfalse
	 */
	public static boolean checkStringLength(String inStr, int min, int max) {
		Logger log = new Logger();
			try {
				int length = 0;
				// Null counts as length zero, so it passes only when min is 0, whatever max is.
				if(inStr==null){
					if(min==0) return true;
					else return false;
				}
				// The loop counts UTF-16 code units, the same as inStr.length(), so a character
				// outside the BMP counts 2.
				for (int i = 0; i < inStr.length(); i++) {
					length++;
					}
				if (( length >= min) && (length <= max) ) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				log.writeLog(Logger.ERROR,"","","InputCheck","checkStringLength()",ex.getMessage());
				return false;
			}
	}

	// 日付チェック。引数はyyyymmdd
	public static boolean checkDate(String inDate) {
		Logger log = new Logger();
		int ketaSu = 0; // 日付の桁数
		boolean ret = true; // 戻り値
		// A null date throws NullPointerException here, before any try, so callers must pass
		// non-null text.
		ketaSu = inDate.length();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates instead of rolling them over: "20240229"
		// passes, while "20230229" and "20231301" fail.
		fmt.getCalendar().setLenient(false);
		// 8桁の場合以外でfalse
		if (ketaSu == 8) {
			try {
				// parseInt makes non-digit text such as "2024ab01" fail before the date parse;
				// both kinds of failure are logged.
				Integer.parseInt(inDate);
				fmt.parse(inDate);
			}
			catch (ParseException e) {
				log.writeLog(Logger.ERROR,"","","InputCheck","checkDate()",e.getMessage());
				return false;
		   	}
			catch (NumberFormatException e) {
				log.writeLog(Logger.ERROR,"","","InputCheck","checkDate()",e.getMessage());
				return false;
			}
		}
		else{
			return false;
		}
		return ret;
	}

	/*	-------------------------------------------------
	*
	*	チェック name  checkTime
	*
	*		目的  : 時刻チェック処理(入力値チェック用）
	*		入力	: [inStr  : チェック対象文字列 ( String )
	*		      inErrCode : エラーコード ( String )
	*		      session   ： mySession ]
	*		戻値  : [false:NG] [true:OK]
	*
	*	-------------------------------------------------
	*/
	public static boolean checkTime(String inStr, String inErrCode,HttpSession session, boolean inErrFlag	) {
		Logger log = new Logger();
		// The error holder is built before validation so every failure path, including the catch,
		// can save the same error code to the session when inErrFlag is set.
		InspectorException lInspectorException = new InspectorException();
		lInspectorException.addErrorCode(inErrCode);
		ErrorList errList = new ErrorList(lInspectorException);

			try {
				String lStrTemp = "";
				String SEPARATOR = ":";

				// Only 3 to 5 characters are allowed; a 3-character text leaves an empty hour part
				// below, which parseInt rejects, so it ends in the catch.
				if ( (inStr == null) || (inStr.length() < 3) || (inStr.length() > 5) ) {
					if (inErrFlag) {errList.save(session);}
					return false;
				}

				// checkASCII also rules out spaces, tabs and line breaks.
				if ( !checkASCII(inStr)) {
					if (inErrFlag) {errList.save(session);}
					return false;
				}

				//[Loop1]inStrがコロンと数字のみかチェック（コロンは除いてチェック）
				for (int i=0; i < inStr.length(); i++) {
					// Only digits and ':' survive this loop; "9:5a" fails here.
					lStrTemp = inStr.substring(i,i+1);
					if (lStrTemp.equals(SEPARATOR)) 	{continue;}
					if ( (lStrTemp.compareTo("0") <0 ) || (lStrTemp.compareTo("9") >0 ) ) {
						if (inErrFlag) {errList.save(session);}
						return false;
					}
				}

				//0<= inStr の後ろ２文字 < 60 以内のチェック
				lStrTemp = inStr.substring( inStr.length()-2 ,inStr.length() );
				// Minutes are the last two characters: "9:05" gives "05", accepted as 5, while
				// "1:5:" gives "5:", whose parseInt throws and is handled by the catch.
				if ( (Integer.parseInt(lStrTemp)>=0) && (Integer.parseInt(lStrTemp)<60) ) {
					//OK
				} else {
					if (inErrFlag) {errList.save(session);}
					return false;
				}
				//0<= inStr の前の部分 < 24 以内のチェック
				lStrTemp =  inStr.substring( 0, inStr.length()-3);
				// Hours are everything before the last three characters, so "9:05" gives "9" and
				// "12:30" gives "12"; values 0 to 23 pass.
				if ( (Integer.parseInt(lStrTemp)>=0) && (Integer.parseInt(lStrTemp)<24) ) {
					//OK
				} else {
					if (inErrFlag) {errList.save(session);}
					return false;
				}
				return true;
			} catch (Exception ex) {
				log.writeLog(Logger.ERROR,"","","InputCheck","checkTime()",ex.getMessage());
				if (inErrFlag) {errList.save(session);}
				return false;
			}
	}

	/*	-------------------------------------------------
	*
	*	チェック name  checkDateYYYY_MM_DD
	*
	*		目的    : 年/月/日ジェブチェック処理
	*		入力    : [inStr  : チェック対象文字列 ( String )
	*		          inErrCode : エラーコード ( String )
	*		          session   ： mySession ]
	*		戻値    : [false:NG] [true:OK]
	*
	*	-------------------------------------------------
	*/
	public static boolean checkDateYYYY_MM_DD(String inStr, String inErrCode,HttpSession session, boolean inErrFlag	) {
		Logger log = new Logger();
		InspectorException lInspectorException = new InspectorException();
		lInspectorException.addErrorCode(inErrCode);
		ErrorList errList = new ErrorList(lInspectorException);

		try {
			String lStrTemp = "";
			String SEPARATOR = "/";

			// Two shapes are accepted, "yyyy/mm/dd" with 10 chars and "yy/mm/dd" with 8 chars; any
			// other length fails.
			if ((inStr == null) ||
				(inStr.length() != 8 && inStr.length() != 10)) {
				if (inErrFlag) {errList.save(session);}
				return false;
			}

			// ascii code以外の文字列をチェックする
			if (!checkASCII(inStr)) {
				if (inErrFlag) {errList.save(session);}
				return false;
			}

			//[Loop1]inStrがスラッシュと数字のみかチェック（スラッシュは除いてチェック）
			for (int i=0; i < inStr.length(); i++) {
				// Rejects anything but digits and '/'.
				lStrTemp = inStr.substring(i,i+1);
				if (lStrTemp.equals(SEPARATOR)) 	{continue;}
				if ( (lStrTemp.compareTo("0") <0 ) || (lStrTemp.compareTo("9") >0 ) ) {
					if (inErrFlag) {errList.save(session);}
					return false;
				}
			}

			//[inStr --> yyyymmdd]
			//[Loop2]はSEPERATEORが正しい位置にあるかチェックする
			if (inStr.length() == 10) {
				// Separators must sit at index 4 and 7 in the long form, and at 2 and 5 in the
				// short form; an 8-digit "20240229" passes the loop but fails here because index 2
				// is '2'.
				lStrTemp = inStr.substring(4,5);
			} else {
				lStrTemp = inStr.substring(2,3);
			}
			if (!lStrTemp.equals(SEPARATOR)) {
				if (inErrFlag) {errList.save(session);}
				return false;
			}
			if (inStr.length() == 10) {
				lStrTemp = inStr.substring(7,8);
			} else {
				lStrTemp = inStr.substring(5,6);
			}
			if (!lStrTemp.equals(SEPARATOR)) {
				if (inErrFlag) {errList.save(session);}
				return false;
			}

			// yyyymmddにする
			if (inStr.length() == 10) {
				// The long form drops its slashes: "2024/02/29" becomes "20240229".
				lStrTemp = ""
					+ inStr.substring(0,4)
					+ inStr.substring(5,7)
					+ inStr.substring(8,10);
			} else {
				// The short form gets "20" prefixed, so "24/02/29" becomes "20240229" and
				// two-digit years always fall in 2000-2099.
				lStrTemp = "20"
					+ inStr.substring(0,2)
					+ inStr.substring(3,5)
					+ inStr.substring(6,8);
			}

			//[Call checkDate]
			if (!checkDate(lStrTemp)) {
				if (inErrFlag) {errList.save(session);}
				return false; // NG return
			}

			return true;

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","","InputCheck","checkDateYYYY_MM_DD()",ex.getMessage());
			if (inErrFlag) {errList.save(session);}
			return false;
		}
	}

	/*	-------------------------------------------------
	*
	*	チェック name  checkToNumFormat
	*
	*		目的  : ポイント数（数値）フォーマチェックに変換処理
	*		入力	: [inStr  : 文字列 ( String ) ]
	*		戻値  : ["変換後"の文字列 ( String )]
	*
	*	-------------------------------------------------
	*/
	public static String checkToNumFormat(String inStr) {
		Logger log = new Logger();
		try {
			String lStrReturn = "";

			// Null or empty input gives an empty string rather than null.
			if (inStr == null || inStr.length() == 0) {
				return lStrReturn;
			}
			// Copies every character except ',' one at a time, so "1,234,567" becomes "1234567";
			// the remaining characters are not checked.
			for (int i=0; i < inStr.length(); i++) {
				if (!(inStr.substring(i,i+1)).equals(",")) {
					lStrReturn = lStrReturn + (inStr.substring(i,i+1));
				}
			}
			return lStrReturn;

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","","InputCheck","checkToNumFormat()",ex.getMessage());
			// On an unexpected exception the input is returned unchanged.
			return inStr;
		}
	}

	/*	-------------------------------------------------
	*
	*	チェック name  checkToHYY_MM_DDFormat
	*
	*		目的    : 「西暦yyyy/mm/dd」-->「和暦Hyy/mm/dd」に変換処理
	*		入力    : [inStr  : 「西暦yyyy/mm/dd」 or 「西暦yy/mm/dd」 ( String )
	*		          inErrCode : エラーコード ( String )
	*		          session   ： mySession ]
	*		戻値    : [変換後の日時 (String)]
	*
	*	-------------------------------------------------
	*/
	public static String checkToHYY_MM_DDFormat(String inStr, String inErrCode,HttpSession session, boolean inErrFlag	) {
		Logger log = new Logger();
		try {
			String lStrReturn = "";

			// Ten-character input is taken as "yyyy/mm/dd", and any other length is prefixed with
			// "20" and must then form a valid "20yy/mm/dd"; an invalid date leaves the result
			// empty, and when inErrFlag is true the validator saves the error code.
			if (inStr.length() == 10) {
				if (checkDateYYYY_MM_DD(
						inStr,
						inErrCode,
						session,
						inErrFlag)) {
					// The era year is the western year minus 1988, and the rest of the text is
					// kept: "2010/04/01" gives "H22/04/01".
					lStrReturn = ""
						+ ( Integer.parseInt(inStr.substring(0,4)) - 1988);
						lStrReturn = "H"
						+ lStrReturn
						+ inStr.substring(4,10);
				}
			} else {
				if (checkDateYYYY_MM_DD(
					"20" + inStr,
					inErrCode,
					session,
					inErrFlag)) {
					// The short form adds 2000 first: "10/04/01" gives 2000+10-1988 = 22 and then
					// "H22/04/01".
					lStrReturn = ""
						+ ((2000 + Integer.parseInt(inStr.substring(0,2)) - 1988));
					lStrReturn = ""
						+ "H"
						+ lStrReturn
						+ inStr.substring(2,8);
				}
			}

				return lStrReturn;
			} catch (Exception ex) {
				// A null inStr throws at length() and lands here, and it is returned as is, so the
				// caller gets null back.
				log.writeLog(Logger.ERROR,"","","InputCheck","checkToHYY_MM_DDFormat()",ex.getMessage());
				return inStr;
			}
		}

	/*	-------------------------------------------------
	*
	*	チェック name  getStrLength
	*
	*		目的  : 日本語と英字によるバイト変換処理
	*		入力	: [inStr : 文字列 ( String )
	*		len　：バイト数]
	*		戻値  : [先頭からlenバイトに達するまでの文字列]
	*
	*	-------------------------------------------------
	*/
	public static String getStrLength(String inStr,int len){
		String strReturn="";
		int lRetLength=0;

			// Null or empty input gives an empty string.
			if (inStr == null || inStr.length() == 0) {
				return strReturn;
			}
		for (int i=0;i<inStr.length();i++){
			// Each character weighs 1 if checkASCII accepts it and 2 otherwise; space, tab and
			// line breaks fail checkASCII and so weigh 2 as well.
			if(checkASCII(inStr.substring(i,i+1))){
				lRetLength = lRetLength + 1;
			}else{
				lRetLength = lRetLength + 2;
			}
			// The cut falls on the first character at which the running weight reaches len, so a
			// wide character may overshoot: "abあい" with len 3 gives "abあ" (weight 4). If the whole
			// text weighs less than len the result stays empty, as with "abc" and len 5.
			if(lRetLength >= len){
					strReturn = inStr.substring(0,i+1);
					break;
				}
		}
		return strReturn;
	}

	/*	-------------------------------------------------
	*
	*	チェック name  checkToStrLength
	*
	*		目的  : 日本語と英字によるバイト変換処理
	*		入力	: [inStr  : 文字列 ( String )  ]
	*		戻値  : [inStrのバイト数]
	*
	*	-------------------------------------------------
	*/
	public static int checkToStrLength(String inStr) {
		Logger log = new Logger();
		try {
			int lRetLength=0;
			// Null or empty input counts 0, as does any exception.
			if (inStr == null || inStr.length() == 0) {
				return lRetLength;
			}
			for (int i=0; i < inStr.length(); i++) {
				// Uses the same weights as getStrLength, so "abあ" gives 4.
				if(checkASCII(inStr.substring(i,i+1))){
					lRetLength = lRetLength + 1;
				}else{
					lRetLength = lRetLength + 2;
				}
			}
			return lRetLength;

		} catch (Exception ex) {
			log.writeLog(Logger.ERROR,"","","InputCheck","checkToStrLength()",ex.getMessage());
			return 0;
		}
	}

}
