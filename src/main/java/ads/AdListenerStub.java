/*
 * An AdListener that overrides nothing, so every callback keeps the library's default behaviour.
 */
package ads;

import com.google.android.gms.ads.AdListener;

class AdListenerStub extends AdListener {
}
