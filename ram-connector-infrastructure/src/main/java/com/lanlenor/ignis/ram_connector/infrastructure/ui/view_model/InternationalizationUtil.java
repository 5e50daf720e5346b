package com.lanlenor.ignis.ram_connector.infrastructure.ui.view_model;

import com.lanlenor.ignis.ram_connector.infrastructure.ui.model.Language;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@NoArgsConstructor(access = lombok.AccessLevel.PRIVATE)
public final class InternationalizationUtil {

  /**
   * Initialized at class load from the system locale; MainViewModel binds to it bidirectionally.
   */
  private static final ObjectProperty<Language> language = new SimpleObjectProperty<>(getDefaultLanguage());

  public static Locale getLocale() {
    return languageProperty().getValue().getLocale();
  }

  public static ObjectProperty<Language> languageProperty() {
    return language;
  }

  /**
   * Returns the text to given key from the properties.
   *
   * @param key defines a specific property
   * @return the text
   */
  public static String get(final String key) {
    // Looked up on each call with the current locale, so a language change applies to the next
    // lookup; an unknown key makes getString throw.
    final ResourceBundle bundle = ResourceBundle.getBundle("language", getLocale());
    return bundle.getString(key);
  }

  /**
   * Returns the language of this machine.
   *
   * @return Language enum
   */
  public static Language getDefaultLanguage() {
    final Locale sysDefault = Locale.getDefault();
    // Systems whose locale maps to no Language fall back to English.
    return Language.getLanguage(sysDefault).orElse(Language.ENGLISH);
  }
}
