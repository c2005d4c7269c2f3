// Stand-in for nend's internal banner request controller interface (implemented by a_2).
package net.nend.android.internal.b.a.a;

import net.nend.android.internal.a_2;

public interface a {
    a_2.a a();

    String b();

    String c();

    String d();

    String e();

    int f();

    int g();

    int h();

    String i();

    String j();

    boolean k();

    String l();

    /** True when no request is in flight. */
    boolean m();

    /** Starts a request; false while one is in flight. */
    boolean n();

    /** Cancels the request in flight. */
    void o();

    void a(b listener);

    void q();
}
