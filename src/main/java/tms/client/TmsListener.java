package tms.client;

/**
 * Has no methods. The connection code casts it to TranssionSelviLio.TmsCallback, the one
 * implementation.
 */
public interface TmsListener {
}
