package z.hol.dialog;

/** What DialogModule.showDialog shows; a Gson bean that its callers fill. */
public class DialogConfig {
}
