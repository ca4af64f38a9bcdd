/*
 * One shared, stateless instance checks text against a precompiled anchored pattern; 13000000000
 * passes, while 12000000000, a +86 prefix or any space fails.
 */
package com.ixrirel.judicialcontacts.ui.validation;

import java.util.regex.Pattern;

/**
 * 大陆手机号校验: 11位, 以1开头, 第二位3-9. 空文本无效.
 */
public class PhoneValidator {

    private static final PhoneValidator INSTANCE = new PhoneValidator();
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static PhoneValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
