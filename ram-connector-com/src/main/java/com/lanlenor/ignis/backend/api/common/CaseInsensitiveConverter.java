package com.lanlenor.ignis.backend.api.common;

import com.fasterxml.jackson.databind.util.StdConverter;

/**
 * Template for case-insensitive converters defining mapping of converting the value to lowercase.
 */
public class CaseInsensitiveConverter extends StdConverter<String, String> {
    @Override
    public String convert(String value) {
        // Trims before lowercasing, so " Abc " and "abc" map alike. A null value throws here.
        return value.trim().toLowerCase();
    }
}
