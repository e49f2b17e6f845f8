package common.fax;

/**
 * 传真（BnsFlwThread的字段）
 */
public class FaxBean {
}
