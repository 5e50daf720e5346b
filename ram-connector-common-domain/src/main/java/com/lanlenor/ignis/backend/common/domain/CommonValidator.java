package com.lanlenor.ignis.backend.common.domain;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Class containing common validations(i.e. email, etc.).
 */
public class CommonValidator {

    private static final String EMAIL_REGEX = "^([\\p{L}0-9.!#$%&'*+\\-/=?^_`{|}~]){1,64}@([\\p{L}0-9-.]){2,255}.[a-z]{2,}$";
    private static final String LDH_PATTERN = "^[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$";

    private CommonValidator() {
    }

    /**
     * @param str the string to check.
     * @return true if the string is null or empty
     */
    public static boolean isStringNullOrEmpty(final String str) {
        // Whitespace-only strings also count as empty, because isBlank is used.
        return Objects.isNull(str) || str.isBlank();
    }

    /**
     * @param email the string to check.
     * @return true if the email is invalid, otherwise false
     */
    public static boolean isEmailInvalid(final String email) {
        if (Objects.isNull(email)) {
            return true;
        }

        // split drops trailing empty strings, so "a@" gives one part and fails; two or more @
        // signs fail too.
        final String[] splitEmail = email.split("@");
        if (splitEmail.length != 2) {
            return true;
        }

        //local part validation
        final String localPart = splitEmail[0];
        // The full regex accepts dots anywhere in the local part, so leading and trailing dots are
        // rejected here.
        if (localPart.startsWith(".") || localPart.endsWith(".")) {
            return true;
        }

        //domain part validation
        final String domainPart = splitEmail[1];
        final String[] domainComponents = domainPart.split("\\.");
        // At least two labels are needed; "mail.example" gives 2. Each label must be letters or
        // digits, with hyphens only inside.
        if (domainComponents.length < 2) {
            return true;
        }

        for (final String domainComponent : domainComponents) {
            if (!Pattern.compile(LDH_PATTERN).matcher(domainComponent).matches()) {
                return true;
            }
        }
        //full address pattern validation
        return !Pattern.compile(EMAIL_REGEX).matcher(email).matches();
    }

}
