package cn.com.cyvonex.nymph;

/**
 * 反馈抽象类
 *
 */
public abstract class NymphResponse {


    /**
     * 表明接口是否调用成功
     *
     * @return 是否调用成功
     */
    public abstract boolean successed();
}
