package x2;

/**
 * Held by the review edit task for its requests; the task writes through Firestore and sends none.
 */
public class HttpClient {
}
