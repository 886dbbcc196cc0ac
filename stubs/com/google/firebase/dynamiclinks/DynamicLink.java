/*
 * Stand-in for Firebase Dynamic Links (not served by the registries here). The builder makes the
 * short link itself: the domain prefix, then a code computed from the long link and its parameters.
 * The task fails when the link or the prefix is missing.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Firebase's builder also takes a fallback URL and a minimum app version; this one keeps
         * only the package name.
         */
        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            if (link == null || domainUriPrefix == null) {
                source.setException(new IllegalArgumentException("A link and a domain URI prefix are required"));
                return source.getTask();
            }
            String longLink = link + "|" + (androidParameters == null ? "" : androidParameters.packageName)
                    + "|" + (iosParameters == null ? "" : iosParameters.bundleId + ":" + iosParameters.appStoreId);
            // Firebase's builder asks its service for the short link. Here the link is the prefix
            // with trailing slashes cut, then a slash, then the first ten base-36 digits of a
            // SHA-256 of the link and parameters, so equal inputs always give the same link.
            final Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + code(longLink));
            source.setResult(() -> shortLink);
            return source.getTask();
        }

        private static String code(String longLink) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                String code = new BigInteger(1, digest).toString(36);
                return code.substring(0, Math.min(10, code.length()));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
