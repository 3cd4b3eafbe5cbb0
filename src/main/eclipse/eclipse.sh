#!/bin/bash
# Starts the Eclipse IDE laid out in this folder, with the Quick Setup plug-in installed, on the
# current display. The workbench asks for a restart by exiting with code 23: it is started again.
# Arguments are handed to Eclipse; the workspace is $WORKSPACE, or workspace/ here.
cd "$(dirname "$0")"
workspace=${WORKSPACE:-workspace}
# Without a product, org.eclipse.urischeme fails on every scheme it has not processed yet.
settings=$workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings
mkdir -p "$settings"
[ -f "$settings/org.eclipse.urischeme.prefs" ] || echo processedSchemes=eclipse+command > "$settings/org.eclipse.urischeme.prefs"
export SWT_GTK3=1 GDK_BACKEND=x11 NO_AT_BRIDGE=1
while java -jar plugins/org.eclipse.equinox.launcher.jar -data "$workspace" "$@"; [ $? = 23 ]; do :; done
