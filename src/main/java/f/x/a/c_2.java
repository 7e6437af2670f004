/*
 * Reads one value of type T from the input through the Gson adapter, fails if any JSON follows
 * that value, and closes the input in every case.
 */
package f.x.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.j;

import d.d0;

import f.f_2;

final class c_2<T> implements f_2<d0, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  c_2(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(d0 value) {
    com.google.gson.v.a_2 jsonReader = gson.o(value.a());
    try {
      T result = adapter.b(jsonReader);
      // For example, "{}{}" leaves a second document unread, so the call throws j.
      if (jsonReader.e0() != com.google.gson.v.b_2.END_DOCUMENT) {
        throw new j("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      value.close();
    }
  }
}
