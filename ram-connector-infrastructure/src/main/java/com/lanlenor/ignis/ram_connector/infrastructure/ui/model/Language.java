/*
 * Lists the interface languages, each pairing a display name with a locale, and maps a locale back
 * to its language. toString returns the display name for UI lists, while name() gives the constant
 * that SettingsModel writes and reads back.
 */
package com.lanlenor.ignis.ram_connector.infrastructure.ui.model;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum Language {

    ENGLISH("English (British)", Locale.of("en", "GB")),
    GERMAN("Deutsch", Locale.of("de", "DE")),
    DANISH("Dansk", Locale.of("da", "DK")),
    SPANISH("Español", Locale.of("es", "ES")),
    FRENCH("Français", Locale.of("fr", "FR")),
    NORWEGIAN("Norsk", Locale.of("no", "NO")),
    DUTCH("Nederlands", Locale.of("nl", "NL")),
    ITALIAN("Italian", Locale.of("it", "IT"));

    private final String name;
    private final Locale locale;

    @Override
    public String toString() {
        return name;
    }

    /**
     * Requires an exact locale match on language and country: en_GB finds ENGLISH, but en_US,
     * plain en or a null locale give an empty result.
     */
    public static Optional<Language> getLanguage(Locale locale) {
        return Arrays.stream(Language.values())
                .filter(item -> Objects.equals(item.getLocale(), locale))
                .findFirst();
    }

}
