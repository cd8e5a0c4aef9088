package com.talrevik.constant;

/**
 * Login and payment channels as the service names them.
 */
public class SDKChannelEnum {

    /**
     * Google Play's pay channel id; any other pay channel id is a web payment.
     */
    public static final int PAY_CHANNEL_GOOGLE = 1;

    public enum AccountChannel {
        FACEBOOK,
        /** Any channel this SDK has no login for. */
        OTHER
    }

    public static AccountChannel getChannelEnum(String channelId) {
        return "facebook".equals(channelId) ? AccountChannel.FACEBOOK : AccountChannel.OTHER;
    }

    public static String getChannelId(AccountChannel channel) {
        return channel == AccountChannel.FACEBOOK ? "facebook" : "other";
    }
}
