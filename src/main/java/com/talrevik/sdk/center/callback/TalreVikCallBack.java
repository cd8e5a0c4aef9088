package com.talrevik.sdk.center.callback;

import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.User;

/**
 * 返回接口
 */
public class TalreVikCallBack {

    /**
     * 初始化回调
     *
     */
    public interface InitSDKCallback {

        /**
         *
         * @param message  成功消息
         */
        void initSucess(String message);

        /**
         * 初始化失败
         */
        void initFail(String message);
    }
    /**
     * 支付回调
     *
     */
    public interface PayCallBack {

        /**
         * 处理中
         *
         * @param message  处理中消息
         */
        void paying(String message);

        /**
         * 成功
         *
         * @param message 支付消息
         */
        void paySucess(String message);

        /**
         * 取消
         *
         * @param message  取消消息
         */
        void payCancel(String message);

        /**
         * 支付关闭
         *
         * @param message  支付关闭消息
         */
        void payClose(String message);
        /**
         * 网络异常
         *
         */
        void payNetWorkError(String message);
        /**
         * 支付失败
         *
         */
        void payFail(String message);

        /**
         * 异常退出
         */
        void unKnownException();
    }

    /**
     * 确认/取消回调
     *
     */
    public interface ExitCallback {

        /**
         * 成功
         *
         */
        void success();

        /**
         * 取消
         */
        void cancel();

    }


    /**
     * 用户回调
     *
     */
    public interface UserCallBack {

        /**
         * 成功
         *
         * @param user 用户信息
         */
        void loginSuccess(User user);

        /**
         * 失败
         *
         * @param user 用户信息
         */
        void loginFail(User user);

        /**
         * 取消
         *
         */
        void loginCancel();

        /**
         * 异常退出
         */
        void loginUnKnowException();
    }


    /**
     * Delivers the result of SDKUtils.reqGiftMessage. On success the gift status comes from the
     * SDK's AppInfo after the request finishes, not from the server message. On error the
     * request's failure message is passed through unchanged.
     */
    public interface GiftCallback {
        void success(GiftStatus giftStatus);

        /**
         * Receives the failure message from the gift request as given.
         */
        void error(String errorMsg);
    }
}
