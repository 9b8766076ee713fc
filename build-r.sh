set -e
rm -rf target/aar; mkdir -p target/r
res=; packages=
for aar; do
  dir=target/aar/$(basename $aar)
  mkdir -p $dir; unzip -qo $aar -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
  [ -d $dir/res ] || continue
  sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|' $dir/res/values*/*.xml 2>/dev/null || true
  res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages ${packages#:} -J target/r -F target/app.ap_
javac -d target/classes $(find target/r -name R.java)
