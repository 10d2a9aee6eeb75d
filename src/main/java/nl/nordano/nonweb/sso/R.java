package nl.nordano.nonweb.sso;

public final class R {
    public static final class string {
        public static final int cannot_handle_token = 2131755090;
        public static final int no_consumer_id = 2131755542;
        public static final int no_endpoint = 2131755543;
        public static final int no_schema = 2131755544;
    }
}
