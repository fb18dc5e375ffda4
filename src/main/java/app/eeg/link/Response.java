package app.eeg.link;

import D.CloseCodes;
import filters.MatchFilter;

/**
 * Result pairing a matched body with a code.
 */
public final class Response extends GattOperationQueue {

    public final MatchFilter body;

    public final int code;

    public Response(MatchFilter filter, int code) {
        super();
        // code is checked by CloseCodes.n here and printed through CloseCodes.t.
        CloseCodes.n(code, "code");
        this.body = filter;
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Response)) {
            return false;
        }
        Response other = (Response) obj;
        // body must be non-null, because equals and hashCode call its methods.
        return this.body.equals(other.body) && this.code == other.code;
    }

    @Override
    public final int hashCode() {
        return (31 * this.body.hashCode()) + t.e_2.b(this.code);
    }

    @Override
    public final String toString() {
        return "Response(body=" + this.body + ", code=" + CloseCodes.t(this.code) + ")";
    }
}
