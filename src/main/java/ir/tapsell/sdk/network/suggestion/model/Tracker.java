/*
 * An empty serializable model type that declares no fields.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

public class Tracker implements Serializable {
}
