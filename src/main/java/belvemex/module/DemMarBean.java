package belvemex.module;

/**
 * 物料需求（n0303中的字段类型）
 */
public class DemMarBean {
}
