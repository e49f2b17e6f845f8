/*
 * Holds three string codes for the user category, identity and occupation rules, each defaulting
 * to an empty string and exposed through plain getters and setters.
 */
package taldedex;

public class RuleDataBean
{
	//typ="HLWCMMusr" 用户ID规则
	String clsnum = "";//typ=FrmCaz 用户种类
	String gesnum = "";//typ=FrmPst 用户身份
	String stfnum = "";//typ=FrmPer 用户职业
	
	public String getClsnum() {
		return clsnum;
	}

	public void setClsnum(String clsnum) {
		this.clsnum = clsnum;
	}
	
	public String getGesnum() {
		return gesnum;
	}

	public void setGesnum(String gesnum) {
		this.gesnum = gesnum;
	}
	
	public String getStfnum() {
		return stfnum;
	}

	public void setStfnum(String stfnum) {
		this.stfnum = stfnum;
	}
	
	
}
