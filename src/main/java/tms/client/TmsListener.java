package tms.client;

/**
 * Has no methods. The connection code casts it to TranssionSelviLio.TmsCallback.
 */
public interface TmsListener {
}
