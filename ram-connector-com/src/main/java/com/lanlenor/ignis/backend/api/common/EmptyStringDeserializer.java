package com.lanlenor.ignis.backend.api.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;

import java.io.IOException;

/**
 * Deserializes strings so that a blank string value becomes null. Any other value is handled by
 * {@link StringDeserializer#deserialize(JsonParser, DeserializationContext)}.
 */
public class EmptyStringDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {

        // Only string tokens are tested. Whitespace-only text such as "  " also counts as blank
        // and becomes null.
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_STRING && jsonParser.getText().isBlank())
            return null;

        // Every other token, including non-blank strings, gets the standard string handling.
        return StringDeserializer.instance.deserialize(jsonParser, ctx);
    }
}
