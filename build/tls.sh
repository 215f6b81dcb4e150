#!/bin/bash
# Makes the key store of the server stand-in (stubs/backend): one key pair whose certificate names
# api.app-backend.example and test.api.app-backend.example, which the server serves and the test JVM
# trusts (surefire argLine); and the hosts file that points both names at this machine (at
# BACKEND_IP, 127.0.0.1 unless set, so that builds running side by side each reach their own server).
set -euo pipefail
keytool="$1"; dir="$2"
mkdir -p "$dir"
printf "127.0.0.1 localhost\n%s api.app-backend.example test.api.app-backend.example\n" "${BACKEND_IP:-127.0.0.1}" > "$dir/hosts"
[ -f "$dir/app-backend.p12" ] || "$keytool" -genkeypair -noprompt -keystore "$dir/app-backend.p12" -storetype PKCS12 \
    -storepass changeit -alias app-backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.app-backend.example \
    -ext SAN=dns:api.app-backend.example,dns:test.api.app-backend.example,dns:localhost,ip:127.0.0.1
