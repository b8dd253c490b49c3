package z.hol.utils.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made on first use and kept in preferences, so it stays the same for this install. */
public class PcidManager {

    private static PcidManager instance;
    private final SharedPreferences prefs;

    private PcidManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("z_hol_pcid", Context.MODE_PRIVATE);
    }

    public static synchronized PcidManager getInstance(Context context) {
        if (instance == null) instance = new PcidManager(context);
        return instance;
    }

    public synchronized String getPcid() {
        String id = prefs.getString("pcid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("pcid", id).apply();
        }
        return id;
    }
}
