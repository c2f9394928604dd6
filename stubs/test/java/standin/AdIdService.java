/*
 * Stand-in for the device's ad-id service (the Play services advertising id): a Binder that
 * answers the id (transaction 1) and the limit-tracking flag (transaction 2).
 */
package standin;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class AdIdService extends Binder {
  private final String adId;
  private final boolean limited;

  public AdIdService(String adId, boolean limited) {
    this.adId = adId;
    this.limited = limited;
  }

  /** Makes bindService on the ad-id action deliver this service. */
  public AdIdService install() {
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
        .setPackage("com.google.android.gms");
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), this);
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    reply.writeNoException();
    if (code == 1) {
      reply.writeString(adId);
    } else {
      reply.writeInt(limited ? 1 : 0);
    }
    return true;
  }
}
