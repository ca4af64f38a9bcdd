/*
 * A Gson adapter that reads any scalar JSON value as display text and writes strings back
 * unchanged, so reading then writing can give different text.
 */
package com.ixrirel.judicialcontacts.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 服务器文本转为可显示文本: 接受字符串、null或其他JSON值, 将字面的 \r\n、\n 与 &lt;br&gt; 统一为换行.
 */
public class FormatStringJsonAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Objects and arrays are skipped whole, so the reader stays positioned on the next value.
        if (token != JsonToken.STRING && token != JsonToken.NUMBER && token != JsonToken.BOOLEAN) {
            in.skipValue();
            return null;
        }
        String text = token == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
        // The two-character pair \r\n is replaced before \n alone; the other order would leave a
        // stray literal \r before each newline.
        return text.replace("\\r\\n", "\n").replace("\\n", "\n").replaceAll("(?i)<br\\s*/?>", "\n");
    }
}
