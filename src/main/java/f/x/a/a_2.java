package f.x.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import d.b0;
import d.d0;

import f.f_2;
import f.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that (de)serializes models with {@link Gson}.
 */
public final class a_2 extends f_2.a_2 {
  /**
   * Create an instance using a default {@link Gson} instance for conversion.
   */
  public static a_2 f() {
    return g(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static a_2 g(Gson gson) {
    // Rejects null here, so a missing Gson fails when the factory is built rather than on the
    // first conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    return new a_2(gson);
  }

  private final Gson gson;

  private a_2(Gson gson) {
    this.gson = gson;
  }

  @Override
  public f_2<?, b0> c(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, s retrofit) {
    // Annotations and the retrofit argument are ignored; the adapter depends on the type alone.
    TypeAdapter<?> adapter = gson.k(com.google.gson.u.a_2.b(type));
    return new b_2<>(gson, adapter);
  }

  @Override
  public f_2<d0, ?> d(Type type, Annotation[] annotations, s retrofit) {
    TypeAdapter<?> adapter = gson.k(com.google.gson.u.a_2.b(type));
    return new c_2<>(gson, adapter);
  }
}
