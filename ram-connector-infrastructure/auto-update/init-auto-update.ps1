# Started by the RAM Connector (RAMAutoUpdater) from this folder once the new installer is
# downloaded: ends the running connector through its exit route, which is open to 127.0.0.1, and
# installs the new version silently.
param(
    [Parameter(Mandatory = $true)][int] $Port
)

$installer = Join-Path $env:TEMP 'Lanlenor\RAMConnector\auto-update\download\ram-connector-setup.exe'

# The connector may end before its answer is written, so a failed answer does not stop the update.
Invoke-RestMethod -Method Post -Uri "http://127.0.0.1:$Port/api/v1/exit" -ErrorAction SilentlyContinue | Out-Null
Start-Sleep -Seconds 5

Start-Process -FilePath $installer -ArgumentList '/S' -Wait
