/*
 * Converts key objects to and from serialized key records, and also serves as a small function
 * object for several other interfaces. The type passed to the constructor picks the branch in
 * every method. a(key) builds a record from a type URL, the encoded key proto, a key material
 * kind, a prefix type and an ID requirement. d(keyData) goes the other way: it checks the type
 * URL, parses the proto, rejects non-zero versions and rebuilds the parameters and key. Going by
 * the URLs, the pairs 20/21, 22/23, 24/25 and 26/27, and the two default branches, handle the same
 * kinds of key (ECDSA public and private, Ed25519 public and private, RSA SSA PKCS1 public), so
 * writing and reading a record takes two instances with matching type values. The remaining
 * methods merge JSON objects, pass a system object to a helper, test a Long, and pair a set with a
 * lazily created shared object.
 */
package app.core2;

import android.app.Activity;
import android.app.ActivityManager;
import android.telephony.SubscriptionManager;

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable;
import io.appmetrica.analytics.impl.E2;
import io.appmetrica.analytics.impl.Fm;
import io.appmetrica.analytics.impl.Qk;
import io.appmetrica.analytics.impl.Tn;
import io.appmetrica.analytics.impl.Un;
import io.appmetrica.analytics.impl.Wn;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.spec.ECPoint;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each interface method switches on type, so one constructor argument sets the behaviour of every
 * method at once. A method does only what the type values it checks select, and falls to its
 * default branch for any other value.
 */
public final class KeySerializer implements fa.k_2, FunctionWithThrowable, Wn, io.appmetrica.analytics.impl.s6_2, x6.c_2, f5.h_2, m6.o_2, m6.m_2 {
    /**
     * Each method checks its own set of values. For example, type 20 makes a() write ECDSA public
     * records, while d() falls to its default RSA branch for that same instance.
     */
    public final int type;

    public KeySerializer(int i) {
        this.type = i;
    }

    private final void validateKey(j6.e_2 key) {
    }

    @Override  // m6.o_2
    public m6.j0_2 a(jd.d_2 key) throws GeneralSecurityException {
        // Each case casts key to the key class its record needs. Any other key class throws
        // ClassCastException before a record is built.
        switch (this.type) {
            case 18: {
                // Type 18 returns the record the key already holds instead of building a new one.
                m6.j0_2 keyData = ((m6.r_2) key).b;
                ((n6.o_2) keyData.d).ordinal();
                return keyData;
            }
            case 20: {
                o6.e_2 ecKey = (o6.e_2) key;
                // p6.a_2.b turns the key into its proto form, and e() gives the encoded value
                // stored in the record.
                n6.f_2 proto = p6.a_2.b(ecKey);
                com.google.crypto.tink.shaded.protobuf.i protoValue = proto.e();
                // Prefix type and ID requirement travel in the record so d() can rebuild the same
                // parameters and ID from keyData.e and keyData.f.
                n6.b0_2 prefixType = p6.a_2.e(ecKey.b.j);
                Integer idRequirement = ecKey.d;
                return m6.j0_2.c("type.googleapis.com/google.crypto.tink.EcdsaPublicKey", protoValue, n6.o_2.ASYMMETRIC_PUBLIC, prefixType, idRequirement);
            }
            case 22: {
                o6.d_2 privateKey = (o6.d_2) key;
                // The private scalar is encoded with a length taken from the curve in the public
                // parameters, not from the size of the scalar itself.
                int encodingLength = p6.a_2.a(privateKey.b.b.h);
                com.google.crypto.tink.shaded.protobuf.w_2 builder = n6.d_2.z();

                // The private key proto embeds the full public key proto, so a private record
                // alone is enough to recover the public key.
                o6.e_2 publicKey = privateKey.b;
                // publicKey is privateKey.b, the same object whose parameters supplied
                // encodingLength above.
                n6.f_2 publicProto = p6.a_2.b(publicKey);
                // builder.e() comes before every write to builder.c. Keep that pairing when adding
                // fields.
                builder.e();
                // u takes the public key proto, and v below takes the encoded private value, each
                // on builder.c.
                n6.d_2.u((n6.d_2) builder.c, publicProto);

                byte[] serializedKey = m6.k0_2.p((BigInteger) privateKey.c.c, encodingLength);

                // The whole serialized array, from offset 0 to its length, becomes the proto
                // field.
                com.google.crypto.tink.shaded.protobuf.i keyValue = com.google.crypto.tink.shaded.protobuf.j_2.d(0, serializedKey.length, serializedKey);
                builder.e();
                n6.d_2.v((n6.d_2) builder.c, keyValue);

                // b() completes the builder, and the encoded result becomes the record's value.
                com.google.crypto.tink.shaded.protobuf.i protoValue = ((n6.d_2) builder.b()).e();
                // Derived with p6.a_2.e, as in case 20, so the public and private records of one
                // key pair get the same prefix type.
                n6.b0_2 prefixType = p6.a_2.e(publicKey.b.j);
                // The ID requirement comes from the private key object, while the prefix type
                // comes from its public parameters.
                Integer idRequirement = privateKey.s();
                return m6.j0_2.c("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey", protoValue, n6.o_2.ASYMMETRIC_PRIVATE, prefixType, idRequirement);
            }
            case 24: {
                o6.l_2 ecKey1 = (o6.l_2) key;
                n6.k_2 edProto = p6.b_2.a(ecKey1);
                com.google.crypto.tink.shaded.protobuf.i protoValue1 = edProto.e();
                // Unlike case 20, the prefix type comes from the table p6.b_2.g rather than a
                // helper method. d() case 27 reads the same table with b().
                n6.b0_2 prefixType1 = (n6.b0_2) p6.b_2.g.c(ecKey1.b.g);
                Integer idRequirement1 = ecKey1.d;
                return m6.j0_2.c("type.googleapis.com/google.crypto.tink.Ed25519PublicKey", protoValue1, n6.o_2.ASYMMETRIC_PUBLIC, prefixType1, idRequirement1);
            }
            case 26: {
                o6.i privateKey1 = (o6.i) key;
                com.google.crypto.tink.shaded.protobuf.w_2 edBuilder = n6.i.z();

                n6.k_2 edPublicProto = p6.b_2.a(privateKey1.b);
                edBuilder.e();
                n6.i.v((n6.i) edBuilder.c, edPublicProto);

                // The seed is copied into a fresh array before wrapping, so the proto never shares
                // the array held by the key.
                byte[] edSeed1 = ((r6.a_2) privateKey1.c.c).a;
                byte[] clonedSeed = new byte[edSeed1.length];
                System.arraycopy(edSeed1, 0, clonedSeed, 0, edSeed1.length);

                com.google.crypto.tink.shaded.protobuf.i edKeyValue = com.google.crypto.tink.shaded.protobuf.j_2.d(0, clonedSeed.length, clonedSeed);
                edBuilder.e();
                n6.i.u((n6.i) edBuilder.c, edKeyValue);

                com.google.crypto.tink.shaded.protobuf.i edProtoValue = ((n6.i) edBuilder.b()).e();
                // p6.b_2.g.c maps the parameter variant to a prefix type. d() uses p6.b_2.g.b to
                // go the other way.
                n6.b0_2 edPrefixType = (n6.b0_2) p6.b_2.g.c(privateKey1.b.b.g);
                // As in case 22, the ID requirement comes from s() on the private key, not from a
                // field.
                Integer edIdRequirement = privateKey1.s();
                return m6.j0_2.c("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey", edProtoValue, n6.o_2.ASYMMETRIC_PRIVATE, edPrefixType, edIdRequirement);
            }
            default: {
                // Every type not named above lands here, so an instance built for JSON merging or
                // apply() also produces RSA SSA PKCS1 public records if a() is called on it.
                o6.t_2 publicKey1 = (o6.t_2) key;
                n6.i0_2 rsaProto = p6.d_2.c(publicKey1);
                com.google.crypto.tink.shaded.protobuf.i protoValue2 = rsaProto.e();
                // p6.d_2.g maps the parameter variant to a prefix type. The default branch of d()
                // uses p6.d_2.g.b for the reverse.
                n6.b0_2 prefixType2 = (n6.b0_2) p6.d_2.g.c(publicKey1.b.i);
                // Read from field d, as in cases 20 and 24.
                Integer idRequirement2 = publicKey1.d;
                return m6.j0_2.c("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PublicKey", protoValue2, n6.o_2.ASYMMETRIC_PUBLIC, prefixType2, idRequirement2);
            }
        }
    }

    @Override
    public JSONObject a(JSONObject first, JSONObject second) {
        switch (this.type) {
            // Type 8 merges through Tn.a and every other type through Un.a. Both receive the two
            // objects in the same order.
            case 8: return Tn.a(first, second);
            default: return Un.a(first, second);
        }
    }

    @Override
    public boolean a(Throwable throwable) {
        // type is not consulted: every instance gives the same answer for a given throwable.
        return io.appmetrica.analytics.impl.j2_2.a(throwable);
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            // The argument must match the type: 5 expects an ActivityManager, 6 an Activity, and
            // any other type a SubscriptionManager. A mismatch throws ClassCastException.
            case 5: return E2.c((ActivityManager) obj);
            case 6: return Fm.b((Activity) obj);
            default: return Qk.b((SubscriptionManager) obj);
        }
    }

    @Override
    public final boolean b(Object obj) {
        switch (this.type) {
            // Both branches accept zero and above, so type changes nothing. For example, 0L gives
            // true and -1L gives false, and a null obj throws NullPointerException on unboxing.
            case 0: return ((Long) obj).longValue() >= 0L;
            default: return ((Long) obj).longValue() >= 0L;
        }
    }


    @Override
    public final f5.s_2 c(Object obj) {
        // Both branches return the same result, so the type value has no effect here.
        switch (this.type) {
            case 14: return h.a_2.z(null);
            default: return h.a_2.z(null);
        }
    }

    @Override  // m6.m_2
    public jd.d_2 d(m6.j0_2 keyData) throws GeneralSecurityException {
        // Each case compares keyData.a_5 with its own type URL before its try block. A mismatch
        // therefore escapes as IllegalArgumentException rather than being turned into a
        // GeneralSecurityException.
        switch (this.type) {
            case 21: {
                String typeUrl = (String) keyData.a_5;
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.EcdsaPublicKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to EcdsaProtoSerialization.parsePublicKey: ".concat(typeUrl));
                }
                try {
                    n6.f_2 protoKey = n6.f_2.D((com.google.crypto.tink.shaded.protobuf.j_2) keyData.c, com.google.crypto.tink.shaded.protobuf.q_2.a());
                    // Only proto version 0 is accepted. Any other version is rejected rather than
                    // read.
                    if (protoKey.z() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    i2.h_2 builder = o6.c_2.a();
                    // Three fields come from the proto's params, and builder.f comes from the
                    // record's prefix type keyData.e rather than from the key bytes.
                    builder.e = p6.a_2.d(protoKey.y().A());
                    builder.c = p6.a_2.f(protoKey.y().z());
                    builder.d = p6.a_2.c(protoKey.y().x());
                    builder.f = p6.a_2.g((n6.b0_2) keyData.e);
                    o6.c_2 params = builder.k();
                    // params2 works as a builder: point and ID start as null and are filled in
                    // below before q() builds the key.
                    m3.a_2 params2 = new m3.a_2(24, false);
                    ((m3.a_2) params2).d = null;
                    ((m3.a_2) params2).e = null;
                    ((m3.a_2) params2).c = params;
                    // Both coordinates arrive as proto byte strings and become BigInteger through
                    // m6.k0_2.g.
                    byte[] xValue = protoKey.A().f();
                    byte[] yValue = protoKey.B().f();
                    ECPoint point = new ECPoint(m6.k0_2.g(xValue), m6.k0_2.g(yValue));
                    ((m3.a_2) params2).d = point;
                    ((m3.a_2) params2).e = (Integer) keyData.f;

                    // q() combines params, point and ID. An IllegalArgumentException it throws
                    // becomes the fixed-message exception below.
                    return params2.q();
                } catch (com.google.crypto.tink.shaded.protobuf.e0_2 | IllegalArgumentException ex) {
                    // Parse failures and IllegalArgumentException from the builders end here with
                    // a fixed message, and the original exception is not attached.
                    throw new GeneralSecurityException("Parsing EcdsaPublicKey failed");
                }
            }
            case 23: {
                String typeUrl1 = (String) keyData.a_5;
                if (!typeUrl1.equals("type.googleapis.com/google.crypto.tink.EcdsaPrivateKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to EcdsaProtoSerialization.parsePrivateKey: ".concat(typeUrl1));
                }
                try {
                    n6.d_2 protoKey = n6.d_2.A((com.google.crypto.tink.shaded.protobuf.j_2) keyData.c, com.google.crypto.tink.shaded.protobuf.q_2.a());
                    // The outer version is checked first, then the nested public version.
                    if (protoKey.y() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // The nested public key carries its own version, which must also be 0.
                    n6.f_2 publicKey = protoKey.x();
                    if (publicKey.z() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    i2.h_2 builder = o6.c_2.a();
                    // Same parameter build as case 21, now fed from the nested public proto.
                    builder.e = p6.a_2.d(publicKey.y().A());
                    builder.c = p6.a_2.f(publicKey.y().z());
                    builder.d = p6.a_2.c(publicKey.y().x());
                    builder.f = p6.a_2.g((n6.b0_2) keyData.e);
                    o6.c_2 params = builder.k();

                    // Same builder pattern as case 21, filled with the nested public key's
                    // coordinates and the record's ID.
                    m3.a_2 publicParams = new m3.a_2(24, false);
                    ((m3.a_2) publicParams).d = null;
                    ((m3.a_2) publicParams).e = null;
                    ((m3.a_2) publicParams).c = params;
                    byte[] xValue1 = publicKey.A().f();
                    byte[] yValue1 = publicKey.B().f();
                    ECPoint point = new ECPoint(m6.k0_2.g(xValue1), m6.k0_2.g(yValue1));
                    ((m3.a_2) publicParams).d = point;
                    ((m3.a_2) publicParams).e = (Integer) keyData.f;

                    o6.e_2 publicKey1 = publicParams.q();

                    // The private key is built on the public key above, so every check on the
                    // public part runs before the private value is read.
                    j8.f_2 privParams = new j8.f_2(14, false);
                    privParams.d = null;
                    privParams.c = publicKey1;
                    // The private bytes become a BigInteger through the same m6.k0_2.g used for
                    // the coordinates.
                    byte[] privBytes = protoKey.w().f();
                    BigInteger privVal = m6.k0_2.g(privBytes);
                    privParams.d = new a2.k_2(23, privVal);

                    return privParams.j();
                } catch (com.google.crypto.tink.shaded.protobuf.e0_2 | IllegalArgumentException ex) {
                    throw new GeneralSecurityException("Parsing EcdsaPrivateKey failed");
                }
            }
            case 25: {
                String typeUrl2 = (String) keyData.a_5;
                if (!typeUrl2.equals("type.googleapis.com/google.crypto.tink.Ed25519PublicKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to Ed25519ProtoSerialization.parsePublicKey: ".concat(typeUrl2));
                }
                try {
                    // Only the parse exception is caught in this case. An IllegalArgumentException
                    // from f0 or the table lookup is not converted, unlike cases 21, 23 and the
                    // default.
                    n6.k_2 publicKeyProto = n6.k_2.z((com.google.crypto.tink.shaded.protobuf.j_2) keyData.c, com.google.crypto.tink.shaded.protobuf.q_2.a());
                    if (publicKeyProto.x() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // p6.b_2.g.b maps the record's prefix type back to a parameter variant, and
                    // r6.a_2.a wraps the raw public key bytes.
                    return o6.l_2.f0((o6.g_2) p6.b_2.g.b((n6.b0_2) keyData.e), r6.a_2.a(publicKeyProto.w().f()), (Integer) keyData.f);
                } catch (com.google.crypto.tink.shaded.protobuf.e0_2 ex) {
                    throw new GeneralSecurityException("Parsing Ed25519PublicKey failed");
                }
            }
            case 27: {
                String typeUrl3 = (String) keyData.a_5;
                if (!typeUrl3.equals("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to Ed25519ProtoSerialization.parsePrivateKey: ".concat(typeUrl3));
                }
                try {
                    n6.i privKeyProto = n6.i.A((com.google.crypto.tink.shaded.protobuf.j_2) keyData.c, com.google.crypto.tink.shaded.protobuf.q_2.a());
                    if (privKeyProto.y() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    n6.k_2 publicKeyProto = privKeyProto.x();
                    if (publicKeyProto.x() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Built exactly as in case 25, from the nested proto and the record's prefix
                    // type and ID. Both versions were checked before this line.
                    o6.l_2 pubParams = o6.l_2.f0((o6.g_2) p6.b_2.g.b((n6.b0_2) keyData.e), r6.a_2.a(publicKeyProto.w().f()), (Integer) keyData.f);
                    byte[] privBytes1 = privKeyProto.w().f();
                    j7.c_2 privParams = new j7.c_2(25, r6.a_2.a(privBytes1));
                    return o6.i.f0(pubParams, privParams);
                } catch (com.google.crypto.tink.shaded.protobuf.e0_2 ex) {
                    throw new GeneralSecurityException("Parsing Ed25519PrivateKey failed");
                }
            }
            default: {
                String typeUrl4 = (String) keyData.a_5;
                if (!typeUrl4.equals("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PublicKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to RsaSsaPkcs1ProtoSerialization.parsePublicKey: ".concat(typeUrl4));
                }
                try {
                    n6.i0_2 pubKeyProto = n6.i0_2.D((com.google.crypto.tink.shaded.protobuf.j_2) keyData.c, com.google.crypto.tink.shaded.protobuf.q_2.a());
                    if (pubKeyProto.B() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Modulus and exponent are both read from proto byte strings with m6.k0_2.g.
                    byte[] nStr = pubKeyProto.z().f();
                    BigInteger modulus = m6.k0_2.g(nStr);
                    // Key size comes from the modulus value and is not stored in the proto. Any
                    // modulus from 2^2047 up to 2^2048 - 1 gives 2048, however many leading zero
                    // bytes its encoding had.
                    int modBits = modulus.bitLength();
                    o6.o_2 builder = o6.r_2.a();
                    // The hash setting is read from the proto's params through the table p6.d_2.h.
                    builder.c = (o6.p_2) p6.d_2.h.b(pubKeyProto.A().w());
                    byte[] eStr = pubKeyProto.y().f();
                    builder.b = m6.k0_2.g(eStr);
                    builder.a = modBits;
                    // p6.d_2.g is the table a() uses in the forward direction for the prefix type.
                    builder.d = (o6.q_2) p6.d_2.g.b((n6.b0_2) keyData.e);
                    // Completes the parameters from the size, exponent, hash and variant set
                    // above.
                    o6.r_2 params = builder.a();
                    m3.a_2 pubParams = new m3.a_2(25, false);
                    ((m3.a_2) pubParams).c = params;
                    ((m3.a_2) pubParams).d = modulus;
                    ((m3.a_2) pubParams).e = (Integer) keyData.f;
                    // r() builds the key from params, modulus and the record's ID requirement.
                    return pubParams.r();
                } catch (com.google.crypto.tink.shaded.protobuf.e0_2 | IllegalArgumentException ex) {
                    throw new GeneralSecurityException("Parsing RsaSsaPkcs1PublicKey failed");
                }
            }
        }
    }

    @Override
    public Object e(ya.h_2 container) {
        // Collects every registered j7.a_2 and pairs that set with the one shared j7.c_2.
        Set instances = container.f(x6.o_2.a(j7.a_2.class));
        // shared instance, created lazily with double-checked locking
        j7.c_2 shared = j7.c_2.d;
        if (shared == null) {
            synchronized(j7.c_2.class) {
                // Read again under the lock so two threads that both passed the first check create
                // only one instance.
                shared = j7.c_2.d;
                if (shared == null) {
                    shared = new j7.c_2(0);
                    j7.c_2.d = shared;
                }
            }
        }
        // Each call returns a new j7.b_2 built on a freshly collected set, but every one of them
        // shares the single j7.c_2 created on the first call.
        return new j7.b_2(instances, shared);
    }


}
