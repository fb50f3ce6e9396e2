#!/usr/bin/env bash
# Maven pre-step: many Google POMs name AAR dependencies without <type>aar</type>, so Maven asks for G:A:V.jar,
# which the registry doesn't have. For each such artifact this fetches the .aar (through a throw-away pom outside
# the project, so the aar-as-jar build extension doesn't apply), puts its classes.jar where Maven looks for
# G:A:V.jar, and marks it as installed locally. The .aar stays beside it, for android-prep.sh to take its res/.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
repo=${MAVEN_REPO:-$HOME/.m2/repository}
for round in 1 2 3 4 5 6; do
  out=$(cd "$root" && mvn -B dependency:resolve -DincludeScope=test 2>&1 || true)
  missing=""
  if grep -qE 'could not be resolved|Could not find artifact' <<<"$out"; then
    missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.+-]+' <<<"$out" | sort -u || true)
  fi
  if [ -z "$missing" ]; then
    echo "aar-jars: class path resolves (round $round)"; exit 0
  fi
  tmp=$(mktemp -d)
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    for gav in $missing; do
      g=${gav%%:*}; rest=${gav#*:}; a=${rest%%:*}; v=${rest##*:}
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } > "$tmp/pom.xml"
  (cd "$tmp" && mvn -B -q -fae dependency:resolve >/dev/null 2>&1 || true)
  for gav in $missing; do
    g=${gav%%:*}; rest=${gav#*:}; a=${rest%%:*}; v=${rest##*:}
    dir="$repo/${g//.//}/$a/$v"
    [ -f "$dir/$a-$v.aar" ] || continue   # a real jar that is missing: Maven will say so
    (cd "$tmp" && rm -rf x && mkdir x && cd x && unzip -q -o "$dir/$a-$v.aar" classes.jar 2>/dev/null || true)
    if [ -f "$tmp/x/classes.jar" ]; then cp "$tmp/x/classes.jar" "$dir/$a-$v.jar"
    else (cd "$tmp/x" && mkdir -p e && jar cf "$dir/$a-$v.jar" -C e .); fi
    rm -f "$dir/$a-$v.jar.lastUpdated"
    grep -qx "$a-$v.jar>=" "$dir/_remote.repositories" 2>/dev/null || echo "$a-$v.jar>=" >> "$dir/_remote.repositories"
    echo "aar-jars: $g:$a:$v"
  done
  rm -rf "$tmp"
done
echo "aar-jars: did not converge" >&2; echo "$out" | tail -30 >&2; exit 1
