# Unpacks the AARs that Maven resolved (the arguments) into target/classes, and links their resources
# with the app's into R classes and the resource package that Robolectric loads.
set -e
rm -rf target/aar; mkdir -p target/aar
res=; packages=
for aar; do
  dir=target/aar/$(basename $aar)
  unzip -qo $aar -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
  [ -d $dir/res ] || continue
  # aapt 1 reads ids only in this form
  sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|' $dir/res/values*/*.xml 2>/dev/null || true
  res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages ${packages#:} -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
