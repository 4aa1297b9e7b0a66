package com.dalrolio.sdk.unified;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * To set environment, you need to use it when the error is reported frequently.
 * In order to positioning problems more conveniently, you need to point the log to the developer
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EPEnv {
    /**
     * Release environment,need official account before use it
     */
    int PRODUCTION = 0;
    /**
     * TestPlatform environment, use in TestPlatform account
     */
    int SANDBOX = 1;
    /**
     * Dev environment, use in dev account(AdminPlatform account)
     */
    int DEVELOP = 2;
}
