<html><head><title>Console</title></head>
<body>
<p><a href="bundles.action">Bundles</a></p>
<pre>${message!?html}</pre>
</body></html>
