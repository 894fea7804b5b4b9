/*
 * Identifies a CMS signer by issuer name, serial number and/or subject key identifier by wrapping
 * an X509CertificateHolderSelector, and delegates hashing, equality and certificate matching to
 * it. The public accessors, equals, hashCode, match and clone do no work themselves. Each calls a
 * static call* helper that links, once, a CallSite from InvokeDynamicSupport.bootstrap aimed at
 * the matching private $$robo$$ method, then invokes that site's target with invokeExact. Linked
 * sites, method handles and linkage failures are cached in the shared Linkage$.cells array, so
 * later calls reuse them and a failed link rethrows the same error. Every constructor path fills
 * __robo_data__ through $$robo$init before any other work.
 */
package com.android.internal.org.bouncycastle.cms;

import com.android.internal.org.bouncycastle.asn1.x500.X500Name;
import com.android.internal.org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import com.android.internal.org.bouncycastle.util.Selector;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * The CMS class for a SignerId object which can be  used to
 * find a certificate in a collection that verifies with this signer.
 */
public class SignerId
    implements Selector, ShadowedObject
{
    /**
     * Per-instance data returned by the bootstrapInit call site; stays null until $$robo$init
     * first runs, and is exposed through $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Holds the issuer, serial number and key identifier this signer is compared on; equals,
     * hashCode, match and the getters all read through it.
     */
    private X509CertificateHolderSelector baseSelector;

    /**
     * Target of the selector call site: the only constructor body that assigns baseSelector, so
     * every public constructor must end up routed through it.
     */
    private void $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(X509CertificateHolderSelector baseSelector)
    {
        this.baseSelector = baseSelector;
    }

    private void $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(byte[] subjectKeyIdentifier)
    {
    }

    private void $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(X500Name issuer, BigInteger serialNumber)
    {
    }

    private void $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(X500Name issuer, BigInteger serialNumber, byte[] subjectKeyIdentifier)
    {
    }

    /**
     * Reached from getIssuer through call site cell 9; the getters below follow the same pattern
     * and simply forward to the wrapped selector.
     */
    private final X500Name $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getIssuer()
    {
        return baseSelector.getIssuer();
    }

    private final BigInteger $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getSerialNumber()
    {
        return baseSelector.getSerialNumber();
    }

    private final byte[] $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getSubjectKeyIdentifier()
    {
        return baseSelector.getSubjectKeyIdentifier();
    }

    /**
     * Uses the selector's hash so that two SignerIds that are equal by the method below also hash
     * the same.
     */
    private final int $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$hashCode()
    {
        return baseSelector.hashCode();
    }

    /**
     * Equality is defined only between SignerIds and rests entirely on baseSelector equality; a
     * null argument fails the instanceof test and yields false.
     */
    private final boolean $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$equals(Object o)
    {
        if (!(o instanceof SignerId))
        {
            return false;
        }

        SignerId other = (SignerId)o;

        return this.baseSelector.equals(other.baseSelector);
    }

    /**
     * Matching has two modes: a SignerInformation matches when its own signer id equals this one,
     * and anything else (for example a certificate holder) is judged by the wrapped selector.
     */
    private final boolean $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$match(Object obj)
    {
        if (obj instanceof SignerInformation)
        {
            SignerInformation signer = (SignerInformation)obj;
            // Compares whole identifiers through equals, so issuer, serial number and key
            // identifier must all agree as the selector defines equality.
            return signer.getSID().equals(this);
        }

        return baseSelector.match(obj);
    }

    /**
     * Passes the same selector object to the private constructor, so the copy is equal to this
     * instance and has the same hash.
     */
    private final Object $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$clone()
    {
        return new SignerId(baseSelector);
    }

    /**
     * Forwards to the implementation method above; the call sites are linked to the $$robo$$
     * methods directly through findSpecial, not to this one.
     */
    private void __constructor__(X509CertificateHolderSelector baseSelector)
    {
        $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(baseSelector);
    }

    /**
     * Every public constructor chains down to this one, so it is where __robo_data__ is first
     * filled and baseSelector set; init must come first because the call site may need that data.
     */
    private SignerId(X509CertificateHolderSelector baseSelector)
    {
        $$robo$init();
        callSelectorConstructor(this, baseSelector);
    }

    private void __constructor__(byte[] subjectKeyIdentifier)
    {
        $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(subjectKeyIdentifier);
    }

    /**
     * Builds a signer id from the key identifier alone: chains through the three-argument
     * constructor with a null issuer and serial number.
     */
    public SignerId(byte[] subjectKeyIdentifier)
    {
        this(null, null, subjectKeyIdentifier);
        // By this point the chained constructor has already set __robo_data__, so this call finds
        // it non-null and does nothing.
        $$robo$init();
        callByteArrayConstructor(this, subjectKeyIdentifier);
    }

    private void __constructor__(X500Name issuer, BigInteger serialNumber)
    {
        $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(issuer, serialNumber);
    }

    /**
     * Builds a signer id from issuer and serial number alone, with a null key identifier, by the
     * same chain as the byte-array constructor.
     */
    public SignerId(X500Name issuer, BigInteger serialNumber)
    {
        this(issuer, serialNumber, null);
        $$robo$init();
        callNameSerialConstructor(this, issuer, serialNumber);
    }

    private void __constructor__(X500Name issuer, BigInteger serialNumber, byte[] subjectKeyIdentifier)
    {
        $$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__(issuer, serialNumber, subjectKeyIdentifier);
    }

    /**
     * Wraps all three values in a new selector and hands it to the private constructor; the later
     * dispatch to the full-constructor call site runs only after baseSelector is set.
     */
    public SignerId(X500Name issuer, BigInteger serialNumber, byte[] subjectKeyIdentifier)
    {
        this(new X509CertificateHolderSelector(issuer, serialNumber, subjectKeyIdentifier));
        $$robo$init();
        callFullConstructor(this, issuer, serialNumber, subjectKeyIdentifier);
    }

    /**
     * The public getters and Object overrides are thin entry points: each hands this to a call*
     * helper, which dispatches through its cached call site.
     */
    public X500Name getIssuer() {
        return callGetIssuer(this);
    }

    public BigInteger getSerialNumber() {
        return callGetSerialNumber(this);
    }

    public byte[] getSubjectKeyIdentifier() {
        return callGetSubjectKeyIdentifier(this);
    }

    @Override
    public int hashCode() {
        return callHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        return callEquals(this, o);
    }

    @Override
    public boolean match(Object obj) {
        return callMatch(this, obj);
    }

    @Override
    public Object clone() {
        return callClone(this);
    }

    /**
     * Only sets up __robo_data__; baseSelector is left null.
     */
    public SignerId() {
        this.$$robo$init();
    }

    // Lazily obtains the per-instance Robolectric data.
    protected void $$robo$init() {
        // The null check makes repeated calls from chained constructors harmless: for new
        // SignerId(issuer, serial), the private constructor fills the field first and the two
        // later calls skip.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInitializing(this);
        }
    }

    /**
     * Returns whatever callInitializing produced, or null if $$robo$init has not run on this
     * instance.
     */
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Dispatches the selector constructor through cell 0: links the site on first use, caching
     * either the site or the LinkageError, then invokes its target.
     */
    private static void callSelectorConstructor(SignerId _this, X509CertificateHolderSelector baseSelector) {
        Linkage$ linkage = Linkage$.cells.get(0);
        if (linkage == null) {
            try {
                // Passes lookup, name, site type, the implementation handle and 0 to the bootstrap
                // handle, in the order bootstrapType declares.
                linkage = Linkage$.keep(0,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                selectorConstructorType(), selectorConstructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // Recording the failure means later constructions rethrow this same error from
                // get() instead of trying to link again.
                linkage = Linkage$.keep(0, null, error);
            }
        }
        // invokeExact needs the call's argument types to match the site type (SignerId,
        // X509CertificateHolderSelector)void exactly, which the declared parameter types
        // guarantee.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(_this, baseSelector);
        } catch (Throwable throwable) {
            // uncheck rethrows the original throwable unwrapped; the throw keyword is only there
            // so the compiler sees the method end.
            throw Linkage$.uncheck(throwable);
        }
    }

    /**
     * Resolves, once, the static InvokeDynamicSupport.bootstrap method that every non-init call
     * site in this class is linked through; cached in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage$ linkage = Linkage$.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException cause) {
                // A missing or inaccessible bootstrap method is turned into the matching
                // LinkageError so that the cell stores one error type.
                linkage = Linkage$.keep(1, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Signature the bootstrap method must have: (Lookup, String, MethodType, MethodHandle, int)
     * returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class,
                MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Site type includes the receiver as its first parameter because the call* helpers are static
     * and pass the instance explicitly.
     */
    private static MethodType selectorConstructorType() {
        Class<?>[] parameters = { SignerId.class, X509CertificateHolderSelector.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with SignerId as caller binds exactly the private implementation method, with no
     * virtual dispatch, and yields a handle whose first parameter is the receiver.
     */
    private static MethodHandle selectorConstructorHandle() {
        Linkage$ linkage = Linkage$.cells.get(2);
        if (linkage == null) {
            try {
                // Overloads share one method name, so the implementation type below (just
                // X509CertificateHolderSelector) is what picks this overload over the byte-array
                // and name-serial ones.
                linkage = Linkage$.keep(2,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__",
                                selectorConstructorImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(2, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Excludes the receiver: findSpecial prepends SignerId, giving (SignerId,
     * X509CertificateHolderSelector)void, the same as the site type.
     */
    private static MethodType selectorConstructorImplType() {
        Class<?>[] parameters = { X509CertificateHolderSelector.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same link-then-invoke pattern as the selector case, using cells 3 and 4 for the byte-array
     * overload.
     */
    private static void callByteArrayConstructor(SignerId _this, byte[] subjectKeyIdentifier) {
        Linkage$ linkage = Linkage$.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(3,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                byteArrayConstructorType(), byteArrayConstructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(_this, subjectKeyIdentifier);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType byteArrayConstructorType() {
        Class<?>[] parameters = { SignerId.class, byte[].class };
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle byteArrayConstructorHandle() {
        Linkage$ linkage = Linkage$.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(4,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__",
                                byteArrayConstructorImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(4, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType byteArrayConstructorImplType() {
        Class<?>[] parameters = { byte[].class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Name-and-serial overload, using cells 5 and 6; its site type is (SignerId, X500Name,
     * BigInteger)void.
     */
    private static void callNameSerialConstructor(SignerId _this, X500Name issuer, BigInteger serialNumber) {
        Linkage$ linkage = Linkage$.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(5,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                nameSerialConstructorType(), nameSerialConstructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(_this, issuer, serialNumber);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType nameSerialConstructorType() {
        Class<?>[] parameters = { SignerId.class, X500Name.class, BigInteger.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle nameSerialConstructorHandle() {
        Linkage$ linkage = Linkage$.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(6,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__",
                                nameSerialConstructorImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(6, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType nameSerialConstructorImplType() {
        Class<?>[] parameters = { X500Name.class, BigInteger.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Three-argument overload, using cells 7 and 8; it is dispatched last in its constructor,
     * after the selector constructor has already set baseSelector.
     */
    private static void callFullConstructor(SignerId _this, X500Name issuer, BigInteger serialNumber, byte[] subjectKeyIdentifier) {
        Linkage$ linkage = Linkage$.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(7,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                fullConstructorType(), fullConstructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(_this, issuer, serialNumber, subjectKeyIdentifier);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType fullConstructorType() {
        Class<?>[] parameters = { SignerId.class, X500Name.class, BigInteger.class, byte[].class };
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle fullConstructorHandle() {
        Linkage$ linkage = Linkage$.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(8,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$__constructor__",
                                fullConstructorImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(8, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(8, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType fullConstructorImplType() {
        Class<?>[] parameters = { X500Name.class, BigInteger.class, byte[].class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Getter dispatch for cells 9 and 10; the pattern repeats for serial number (11, 12), key
     * identifier (13, 14), hashCode (15, 16), equals (17, 18), match (19, 20) and clone (21, 22).
     */
    private static X500Name callGetIssuer(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(9,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "getIssuer",
                                getIssuerSiteType(), getIssuerHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(9, null, error);
            }
        }
        try {
            // The cast to X500Name is needed so that the invokeExact call's return type matches
            // the site's return type exactly; without it the call would fail with
            // WrongMethodTypeException.
            return (X500Name) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType getIssuerSiteType() {
        Class<?>[] parameters = { SignerId.class };
        return MethodType.methodType(X500Name.class, parameters);
    }

    private static MethodHandle getIssuerHandle() {
        Linkage$ linkage = Linkage$.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(10,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getIssuer",
                                getIssuerImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(10, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(10, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * An empty parameter array gives ()X500Name; with the receiver prepended by findSpecial it
     * becomes (SignerId)X500Name, the site type above.
     */
    private static MethodType getIssuerImplType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(X500Name.class, parameters);
    }

    private static BigInteger callGetSerialNumber(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(11,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "getSerialNumber",
                                getSerialNumberSiteType(), getSerialNumberHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (BigInteger) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType getSerialNumberSiteType() {
        Class<?>[] parameters = { SignerId.class };
        return MethodType.methodType(BigInteger.class, parameters);
    }

    private static MethodHandle getSerialNumberHandle() {
        Linkage$ linkage = Linkage$.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(12,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getSerialNumber",
                                getSerialNumberImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(12, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(12, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType getSerialNumberImplType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(BigInteger.class, parameters);
    }

    private static byte[] callGetSubjectKeyIdentifier(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(13,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "getSubjectKeyIdentifier",
                                getSubjectKeyIdentifierSiteType(), getSubjectKeyIdentifierHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType getSubjectKeyIdentifierSiteType() {
        Class<?>[] parameters = { SignerId.class };
        return MethodType.methodType(byte[].class, parameters);
    }

    private static MethodHandle getSubjectKeyIdentifierHandle() {
        Linkage$ linkage = Linkage$.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(14,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$getSubjectKeyIdentifier",
                                getSubjectKeyIdentifierImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(14, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(14, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType getSubjectKeyIdentifierImplType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(byte[].class, parameters);
    }

    private static int callHashCode(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(15,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "hashCode",
                                hashCodeSiteType(), hashCodeHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(15, null, error);
            }
        }
        try {
            // The cast to int matters for invokeExact: the call's return type must be the
            // primitive int the site returns.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType hashCodeSiteType() {
        Class<?>[] parameters = { SignerId.class };
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodHandle hashCodeHandle() {
        Linkage$ linkage = Linkage$.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(16,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$hashCode",
                                hashCodeImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(16, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(16, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType hashCodeImplType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * equals and match share the (SignerId, Object)boolean site type and the (Object)boolean
     * implementation type, but each has its own cells and target method.
     */
    private static boolean callEquals(SignerId _this, Object o) {
        Linkage$ linkage = Linkage$.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(17,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "equals",
                                objectArgSiteType(), equalsHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(_this, o);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType objectArgSiteType() {
        Class<?>[] parameters = { SignerId.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodHandle equalsHandle() {
        Linkage$ linkage = Linkage$.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(18,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$equals",
                                objectArgImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(18, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(18, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectArgImplType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Links the match site, whose target is the private implementation that tests for
     * SignerInformation first and falls back to the wrapped selector.
     */
    private static boolean callMatch(SignerId _this, Object o) {
        Linkage$ linkage = Linkage$.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(19,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "match",
                                objectArgSiteType(), matchHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(_this, o);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodHandle matchHandle() {
        Linkage$ linkage = Linkage$.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(20,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$match",
                                objectArgImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(20, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(20, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Links the clone site; the (Object) cast keeps the invokeExact call's return type equal to
     * the site's Object return type.
     */
    private static Object callClone(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(21,
                        Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "clone",
                                objectReturnSiteType(), cloneHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(21, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    private static MethodType objectReturnSiteType() {
        Class<?>[] parameters = { SignerId.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle cloneHandle() {
        Linkage$ linkage = Linkage$.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(22,
                        MethodHandles.lookup().findSpecial(SignerId.class,
                                "$$robo$$com_android_internal_org_bouncycastle_cms_SignerId$clone",
                                objectReturnImplType(), SignerId.class),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(22, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(22, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectReturnImplType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Produces the value stored in __robo_data__; it links through bootstrapInit with only lookup,
     * name and type, because no implementation handle is involved.
     */
    private static Object callInitializing(SignerId _this) {
        Linkage$ linkage = Linkage$.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(23,
                        Linkage$.site(initHandle(), MethodHandles.lookup(), "initializing", objectReturnSiteType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(_this);
        } catch (Throwable throwable) {
            throw Linkage$.uncheck(throwable);
        }
    }

    /**
     * Resolves the three-argument bootstrapInit method, cached in cell 24, kept apart from the
     * five-argument bootstrap in cell 1.
     */
    private static MethodHandle initHandle() {
        Linkage$ linkage = Linkage$.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage$.keep(24,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                bootstrapInitType()),
                        null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage$.keep(24, null, Linkage$.coalesce(cause));
            } catch (LinkageError error) {
                linkage = Linkage$.keep(24, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    // Caches each linked call site or handle (or its linkage failure) in its own cell.
    private static final class Linkage$ {
        /**
         * One slot per linked item, cells 0 to 24; an empty slot means nothing has been linked
         * there yet.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(25);

        /**
         * The linked CallSite or MethodHandle; null whenever error is set.
         */
        final Object value;

        /**
         * The recorded linkage failure, or null when linking succeeded.
         */
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race the first stored result
         * wins and every caller gets that same stored object back.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error on every call after a failed link, so a failure is reported the
         * same way each time rather than relinked.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap method and checks that it returned a CallSite whose target type equals
         * the requested site type, which is arguments[2] after lookup and name.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object linked = bootstrap.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the type here turns a mismatched target into a linkage-time error
                // instead of a failure inside a later invokeExact.
                if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters, then passes
         * its result through an identity handle of the type in arguments[2], which checks or
         * converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError the cells store: for example
         * NoSuchMethodException becomes NoSuchMethodError and IllegalAccessException becomes
         * IllegalAccessError.
         */
        static LinkageError coalesce(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, so it is not wrapped twice.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Default for any other reflective exception; the checks below replace it for the
            // three known kinds.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the deepest useful cause: the exception's own cause if it has one, otherwise
            // the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked or not, without wrapping, because the unchecked cast to
         * T lets the compiler treat it as unchecked; it never returns normally.
         */
        static <T extends Throwable> RuntimeException uncheck(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
