/*
 * Stand-in for the app store's billing service (there is no store here): every item answers
 * unpaid, whether asked about or bought.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingService {
    public boolean isPurchased(Context context, String sku) {
        return false;
    }

    public boolean purchase(Activity activity, String sku) {
        return false;
    }
}
