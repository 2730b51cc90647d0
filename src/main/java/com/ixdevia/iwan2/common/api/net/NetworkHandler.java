package com.ixdevia.iwan2.common.api.net;

/**
 * 与服务器端交互的后续处理接口
 */
public interface NetworkHandler {
	/**
	 * 数据请求在发送之前的处理，用来实现相关信息的显示或者隐藏
	 *
	 */
    void prepare();

    /**
     * 当数据获取成功后，界面等数据显示
     *
     * @param responseData 成功返回的数据
     */
    void success(Object responseData);

    /**
     * 当数据获取失败后，界面等数据显示
     *
     * @param e 相关异常信息
     */
    void failure(Throwable e);

    /**
     * 任务结束时的处理
     *
     */
    void end();

    /**
     * 当处于后台时，获取到数据，需要处理的事情
     *
     * @param responseData 成功返回的数据
     */
    void backgroundSuccess(Object responseData);

    /**
     * 当处于后台时，获取数据失败的处理
     *
     * @param e 相关异常信息
     */
    void backgroundFailure(Throwable e);
}
