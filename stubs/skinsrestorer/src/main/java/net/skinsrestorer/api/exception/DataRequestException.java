// Stand-in for the SkinsRestorer API type net.skinsrestorer.api.exception.DataRequestException: a failed skin data request.
package net.skinsrestorer.api.exception;

public class DataRequestException extends Exception {

    public DataRequestException(String message) {
        super(message);
    }
}
