/*
 * Turns a value into JSON: the Gson adapter writes it through a UTF-8 writer into a buffer, and
 * the buffer's content is then passed with the JSON media type to b0.c.
 */
package f.x.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import d.b0;
import d.v;

import f.f_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

final class b_2<T> implements f_2<T, b0> {
  /**
   * This media type names UTF-8, the same charset the writer is built with, so the two must change
   * together.
   */
  private static final v MEDIA_TYPE = v.b("application/json; charset=UTF-8");
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  b_2(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public b0 a(T value) throws IOException {
    e.c_2 buffer = new e.c_2();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.e0(), UTF8);
    com.google.gson.v.c_2 jsonWriter = gson.p(writer);
    adapter.d(jsonWriter, value);
    jsonWriter.close();
    return b0.c(MEDIA_TYPE, buffer.h0());
  }
}
